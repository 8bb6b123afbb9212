/*
 * Carries the account, profile and device values of a sign-in or sign-up as one mutable object.
 * Each value is set and read through its own setter and getter, which store and return the field
 * with no checks or conversion, so the order of calls does not matter. toString builds a readable
 * dump of most of the fields.
 */
package com.evrorex.mynewstand.models;

public class LoginDetails {

    /**
     * String fields default to "", so a getter reads "" and not null for any value never set; only
     * an explicit null passed to a setter makes a getter return null.
     */
    private String fbGraphgId = "";
    private String email = "";
    private String password = "";
    private String first_name = "";
    private String last_name = "";
    private String ispromomails = "";
    /**
     * The one numeric field; as an int it defaults to 0 rather than "", and no range of codes is
     * enforced here.
     */
    private int sex;
    private String dob = "";
    /**
     * Kept as a string flag, not a boolean, so callers must agree on its textual values; nothing
     * here converts or checks them.
     */
    private String is_fb = "";
    private String usr_img = "";
    /**
     * Stored separately from password; this class never compares the two, so any check that they
     * match has to happen outside these setters.
     */
    private String retype_password = "";
    private String device_name = "";
    private String device_model = "";
    private String device_id = "";
    private String manufacturer = "";
    private String device_hardware = "";
    private String fingerprint = "";
    /**
     * Device identifiers are filled in independently of each other; an unset one stays "" and
     * reads as such.
     */
    private String imei = "";
    private String os_version = "";
    private String language = "";
    private String device_type = "";
    private String user_source = "";
    private String country_code = "";
    private String country = "";
    private String dev = "";
    private String udid = "";
    private String token = "";
    private String fb_id = "";

    public String getCountry() {
        return country;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getDev() {
        return dev;
    }

    public String getDevice_hardware() {
        return device_hardware;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_model() {
        return device_model;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns fbGraphgId, a separate field from fb_id; the two are never synchronised here, so
     * setting one leaves the other unchanged.
     */
    public String getFbGraphgId() {
        return fbGraphgId;
    }

    public String getFb_id() {
        return fb_id;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getImei() {
        return imei;
    }

    public String getIs_fb() {
        return is_fb;
    }

    public String getIspromomails() {
        return ispromomails;
    }

    public String getLanguage() {
        return language;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getPassword() {
        return password;
    }

    public String getRetype_password() {
        return retype_password;
    }

    /**
     * Returns 0 when setSex was never called, which a caller cannot tell apart from an explicit 0.
     */
    public int getSex() {
        return sex;
    }

    public String getToken() {
        return token;
    }

    public String getUdid() {
        return udid;
    }

    public String getUser_source() {
        return user_source;
    }

    public String getUsr_img() {
        return usr_img;
    }

    /**
     * Country and country_code are set independently; nothing derives one from the other or checks
     * that they agree.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setDevice_hardware(String device_hardware) {
        this.device_hardware = device_hardware;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    /**
     * dob is a string with no date parsing, so its format is whatever the caller writes.
     */
    public void setDob(String dob) {
        this.dob = dob;
    }

    /**
     * No format check is done here, so an empty or malformed address is stored as given.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbGraphgId(String fbGraphgId) {
        this.fbGraphgId = fbGraphgId;
    }

    public void setFb_id(String fb_id) {
        this.fb_id = fb_id;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIs_fb(String is_fb) {
        this.is_fb = is_fb;
    }

    public void setIspromomails(String ispromomails) {
        this.ispromomails = ispromomails;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    /**
     * Kept in memory exactly as given, with no trimming or transformation.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setRetype_password(String retype_password) {
        this.retype_password = retype_password;
    }

    /**
     * Accepts any int, including negatives.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUser_source(String user_source) {
        this.user_source = user_source;
    }

    public void setUsr_img(String usr_img) {
        this.usr_img = usr_img;
    }

    @Override
    public String toString() {
        // Concatenates each field as name='value', quoting strings but not sex; udid, token and
        // fb_id are not part of the output, so two objects differing only in those print the same.
        // Unset strings print as '' and nulls as 'null'.
        return "LoginDetails{" +
                "fbGraphgId='" + fbGraphgId + '\'' +
                ", email='" + email + '\'' +
                ", password='" + password + '\'' +
                ", first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", ispromomails='" + ispromomails + '\'' +
                ", sex=" + sex +
                ", dob='" + dob + '\'' +
                ", is_fb='" + is_fb + '\'' +
                ", usr_img='" + usr_img + '\'' +
                ", retype_password='" + retype_password + '\'' +
                ", device_name='" + device_name + '\'' +
                ", device_model='" + device_model + '\'' +
                ", device_id='" + device_id + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", device_hardware='" + device_hardware + '\'' +
                ", fingerprint='" + fingerprint + '\'' +
                ", imei='" + imei + '\'' +
                ", os_version='" + os_version + '\'' +
                ", language='" + language + '\'' +
                ", device_type='" + device_type + '\'' +
                ", user_source='" + user_source + '\'' +
                ", country_code='" + country_code + '\'' +
                ", country='" + country + '\'' +
                ", dev='" + dev + '\'' +
                '}';
    }
}

/*
 * Mutable holder for what the login and registration forms collect: account details, social
 * sign-in values and device descriptors, all as strings. It has no logic; the caller sets the
 * fields it needs and reads back the ones with getters.
 */
package com.evrorex.mynewstand.loginnew.model;

/** What the login and registration forms collect. */
public class LoginDetailsNew {
    /**
     * No field is validated or converted, so flags and numbers such as is_fb, otp or year are kept
     * exactly as the caller passes them.
     */
    private String type;
    private String email;
    private String name;
    private String password;
    private String dev;
    private String country_code;
    private String otp;
    /**
     * is_fb and fb_id have setters only, so they can be written but not read back through this
     * class.
     */
    private String is_fb;
    private String fb_id;
    /**
     * usr_img, fbGraphgId, gender and year have getters only, so they stay null unless something
     * outside these methods fills them.
     */
    private String usr_img;
    private String fbGraphgId;
    private String gender;
    private String year;
    /**
     * userId and every device field below it have setters only.
     */
    private String userId;
    private String device_name;
    private String device_model;
    private String manufacturer;
    private String device_hardware;
    private String fingerprint;
    /**
     * Each device value is stored as given; nothing here reads it back or checks it.
     */
    private String imei;
    private String os_version;
    private String language;
    private String device_id;
    private String device_type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setIs_fb(String is_fb) {
        this.is_fb = is_fb;
    }

    public void setFb_id(String fb_id) {
        this.fb_id = fb_id;
    }

    public String getUsr_img() {
        return usr_img;
    }

    public String getFbGraphgId() {
        return fbGraphgId;
    }

    public String getGender() {
        return gender;
    }

    public String getYear() {
        return year;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setDevice_hardware(String device_hardware) {
        this.device_hardware = device_hardware;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }
}

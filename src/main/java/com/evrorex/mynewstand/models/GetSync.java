/*
 * Bundles every value of a sync check as a String, set once through the constructor; no getters or
 * setters exist, so only code that reaches the fields directly, for example by reflection, can
 * read them.
 */
package com.evrorex.mynewstand.models;

/** The sync check request: who asks, from which device, and the user's notification settings. */
public class GetSync {
    private String uuid;
    private String uid;
    private String udid;
    private String os;
    private String type;
    private String token;
    private String cc;
    private String lang;
    private String tz;
    private String uts;
    private String uts_utc;
    private String show_test;
    private String restful_notification;
    private String test_mode;
    private String is_bckn;
    private String app_version;

    /**
     * Takes sixteen Strings in the order the fields are declared, and all are the same type, so
     * swapping two arguments still compiles; callers must keep this order. Flags such as show_test
     * and test_mode are Strings too, so the caller picks their text.
     */
    public GetSync(String uuid, String uid, String udid, String os, String type, String token, String cc,
                   String lang, String tz, String uts, String uts_utc, String show_test,
                   String restful_notification, String test_mode, String is_bckn, String app_version) {
        this.uuid = uuid;
        this.uid = uid;
        this.udid = udid;
        this.os = os;
        this.type = type;
        this.token = token;
        this.cc = cc;
        this.lang = lang;
        this.tz = tz;
        this.uts = uts;
        this.uts_utc = uts_utc;
        this.show_test = show_test;
        this.restful_notification = restful_notification;
        this.test_mode = test_mode;
        this.is_bckn = is_bckn;
        this.app_version = app_version;
    }
}

package com.talvarex.evrorex.utils;

/**
 * Holds the key that magazine-level encrypted samples are fetched with (see
 * download.DownloadPathUtils#buildSamplePath): the signed-in user's server uuid. refresh() and its
 * other names read it again from the preferences after a login or a sync.
 */
public class Values {

    private static Values instance;

    private String key = "";

    public static synchronized Values getInstance() {
        if (instance == null) {
            instance = new Values();
            instance.refresh();
        }
        return instance;
    }

    /** Reads the key again; "" while the app has not started or no user is stored. */
    public void refresh() {
        if (EvrorexApp.instance != null) {
            key = PrefsManager.getInstance(EvrorexApp.instance).getStringOrEmpty("uuid");
        }
    }

    public void init() {
        refresh();
    }

    public void initialize() {
        refresh();
    }

    public void load() {
        refresh();
    }

    public String getKey() {
        return key;
    }

    public String getSeiPathKey() {
        return key;
    }
}

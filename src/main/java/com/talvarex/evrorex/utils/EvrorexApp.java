package com.talvarex.evrorex.utils;

import android.app.Application;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.evrorex.mynewstand.CustomErrorActivity;
import com.evrorex.mynewstand.SplashActivity;

import java.io.File;

/**
 * The Application class. It holds the one storage root under which downloads, caches and the
 * reader's files live; SplashActivity and the storage settings move it.
 */
public class EvrorexApp extends Application {

    /** The storage root; "user_storage" in the preferences keeps it across starts. */
    public static String storagePath;

    /** The running application, set in onCreate, for helpers that have no context of their own. */
    public static EvrorexApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A crash opens CustomErrorActivity; its restart goes to SplashActivity.
        CaocConfig.Builder.create().errorActivity(CustomErrorActivity.class)
                .restartActivity(SplashActivity.class).apply();
        String saved = PrefsManager.getInstance(this).getStringValue("user_storage");
        setStoragePath(saved.isEmpty() ? new File(getFilesDir(), ".Evrorex").getAbsolutePath() : saved);
    }

    public String getStoragePath() {
        return storagePath;
    }

    public void setStoragePath(String path) {
        storagePath = path;
        new File(path).mkdirs();
    }

    public String getRootFolder() {
        return storagePath;
    }
}

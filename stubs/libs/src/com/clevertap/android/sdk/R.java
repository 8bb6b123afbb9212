package com.clevertap.android.sdk;

/**
 * Stand-in for the CleverTap SDK's resource ids (not served by the registry): the snackbar text
 * id the app reads through it is Material's.
 */
public final class R {

    private R() {
    }

    public static final class id {

        public static final int snackbar_text = com.google.android.material.R.id.snackbar_text;

        private id() {
        }
    }
}

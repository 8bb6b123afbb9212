package com.evrorex.mynewstand.geofencing.fragment;

/**
 * The smart reading offer. Its host opens the smart reading zone's map when the user accepts.
 */
public class SmartReadingDialogFragment {

    /** The host of the smart reading zone (HomeActivity). */
    public interface SmartReadingListener {
        /** Shows the smart reading zone's map. */
        void showGeoFenceFragment();
    }
}

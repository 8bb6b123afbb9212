package com.evrorex.mynewstand.geofencing.fragment;

/**
 * The smart reading zone's entry dialog. Its host is told when a zone has been found and stored,
 * so it can ask for the zone's passcode.
 */
public class GeoFenceDialog {

    /** The host of the smart reading zone (HomeActivity). */
    public interface GeoFenceDialogListener {
        /** A zone was stored in the preferences (passcode, welcome text, icon): ask for the passcode. */
        void onSmartZoneRequested();
    }
}

package com.evrorex.mynewstand.models;

/** Magazines of a library geofence. */
public class GeoFenceMagazines {
}

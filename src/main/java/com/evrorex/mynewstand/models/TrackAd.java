package com.evrorex.mynewstand.models;

/** Reply to an ad impression. */
public class TrackAd {
}

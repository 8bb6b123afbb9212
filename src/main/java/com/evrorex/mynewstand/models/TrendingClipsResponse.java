package com.evrorex.mynewstand.models;

/** A page of trending clips. */
public class TrendingClipsResponse {
}

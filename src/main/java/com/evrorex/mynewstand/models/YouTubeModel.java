package com.evrorex.mynewstand.models;

/** A page of video search results. */
public class YouTubeModel {
}

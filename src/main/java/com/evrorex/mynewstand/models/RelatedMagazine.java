package com.evrorex.mynewstand.models;

/** A related magazine. */
public class RelatedMagazine {
}

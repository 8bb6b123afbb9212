package com.evrorex.mynewstand.models;

/** A Gold plan price. */
public class GoldPrice {
}

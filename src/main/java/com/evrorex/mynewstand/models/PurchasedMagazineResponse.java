package com.evrorex.mynewstand.models;

/** The user's purchased issues. */
public class PurchasedMagazineResponse {
}

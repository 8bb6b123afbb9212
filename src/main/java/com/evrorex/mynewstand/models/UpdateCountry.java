package com.evrorex.mynewstand.models;

/** Reply to changing the user's community country. */
public class UpdateCountry {
}

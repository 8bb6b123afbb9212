package com.evrorex.mynewstand.models;

/** The user's Gold plans. */
public class GetMagGoldResponse {
}

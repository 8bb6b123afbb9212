package com.evrorex.mynewstand.models;

/** The user's interests. */
public class GetInterestResponse {
}

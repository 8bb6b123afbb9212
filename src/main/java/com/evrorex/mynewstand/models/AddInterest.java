package com.evrorex.mynewstand.models;

/** Reply to saving the user's interests. */
public class AddInterest {
}

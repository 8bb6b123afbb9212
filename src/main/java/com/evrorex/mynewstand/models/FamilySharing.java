package com.evrorex.mynewstand.models;

/** The family-sharing children of a user. */
public class FamilySharing {
}

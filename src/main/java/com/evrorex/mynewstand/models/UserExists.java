package com.evrorex.mynewstand.models;

/** Reply to the user check. */
public class UserExists {
}

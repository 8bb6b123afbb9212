package com.evrorex.mynewstand.models;

/** Reply to a new community post. */
public class InsertFollowResult {
}

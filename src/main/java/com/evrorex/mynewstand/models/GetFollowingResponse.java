package com.evrorex.mynewstand.models;

/** The topics the user follows. */
public class GetFollowingResponse {
}

package com.evrorex.mynewstand.models;

/** Reply to following or unfollowing a topic. */
public class DynamoDbUpdation {
}

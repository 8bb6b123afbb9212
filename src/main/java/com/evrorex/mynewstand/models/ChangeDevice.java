package com.evrorex.mynewstand.models;

/** Reply to moving the user's notifications to this device. */
public class ChangeDevice {
}

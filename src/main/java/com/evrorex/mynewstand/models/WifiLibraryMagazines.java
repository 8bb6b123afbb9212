package com.evrorex.mynewstand.models;

/** Magazines of a Wi-Fi library. */
public class WifiLibraryMagazines {
}

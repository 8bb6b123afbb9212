/*
 * Declares no methods; implementing it only adds a type to test against.
 */
package com.evrorex.mynewstand.views;

public interface GoldMarker {
}

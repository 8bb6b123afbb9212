/*
 * An abstract class without members, serving only as a common type.
 */
package com.evrorex.mynewstand.fab;

public abstract class FabSpacerBase {
}

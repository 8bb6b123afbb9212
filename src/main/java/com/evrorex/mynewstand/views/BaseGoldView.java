/*
 * Declares no fields or methods and, being abstract, cannot be instantiated.
 */
package com.evrorex.mynewstand.views;

public abstract class BaseGoldView {
}

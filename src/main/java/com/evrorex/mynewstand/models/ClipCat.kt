/*
 * Mutable name and code pair; both default to empty strings, not null.
 */
package com.evrorex.mynewstand.models

data class ClipCat
    (var name: String = "", var code: String = "")

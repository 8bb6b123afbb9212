/*
 * Holds a name and code pair; both stay null when not set.
 */
package com.evrorex.mynewstand.models

data class Cat
    (
        val name: String? = null,
        val code: String? = null
)

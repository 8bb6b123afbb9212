/*
 * Pairs a nullable name and code, both defaulting to null.
 */
package com.evrorex.mynewstand.models

data class Lang(
    val name: String? = null,
    val code: String? = null
)

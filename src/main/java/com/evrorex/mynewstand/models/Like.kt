/*
 * Mutable like record; unlike the other models, every field is var.
 */
package com.evrorex.mynewstand.models

data class Like(
        var total_likes: String? = "",
        var like: Boolean? = false,
        var status: String = "",
        var featured: String = ""
)

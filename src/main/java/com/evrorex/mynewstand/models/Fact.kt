/*
 * Groups cat, lang and collections lists; each list is null when not set.
 */
package com.evrorex.mynewstand.models

data class Fact
    (
        val cat: ArrayList<Cat>? = null,
        val lang: ArrayList<Lang>? = null,
        val collections: ArrayList<CollectionsData>? = null
)

/*
 * Wraps a page of Hit results with paging counts; every field has a default, so omitted values
 * become null or zero.
 */
package com.evrorex.mynewstand.models

import java.util.ArrayList

data class MagazineResponse(
    val hits: ArrayList<Hit>? = null,
    val nbHits: Int = 0,
    val page: Int = 0,
    val nbPages: Int = 0,
    val hitsPerPage: Int = 0,
    val time_taken: Int = 0,
    val fact: Fact? = null,
    val t1: Int = 0,
    val userCountryCode: String? = null
)

/*
 * Holds one result entry as an immutable data class; every property defaults to null or zero, so
 * any subset of values may be supplied.
 */
package com.evrorex.mynewstand.models

import java.util.ArrayList

/**
 * oneYearPrice is typed Any?, so it can hold a value of any type.
 */
data class Hit(
    val pubName: String? = null,
    val issPrice: String? = null,
    val ageRat: Int = 0,
    val magName: String? = null,
    val con: String? = null,
    val isGold: Int = 0,
    val oneYearPrice: Any? = null,
    val imgPath: String? = null,
    val cat: ArrayList<String>? = null,
    val issuesPerYear: String? = null,
    val lang: ArrayList<String>? = null,
    val hasMasterImg: Int = 0,
    val slug: String? = null,
    val objectID: String? = null,
    val new_imgPath: String? = null,
    val coverPic: ArrayList<String>? = null
)

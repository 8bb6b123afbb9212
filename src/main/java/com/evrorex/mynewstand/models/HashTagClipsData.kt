/*
 * Holds one page of hashtag clip results: a list of hits, paging counts, a status string and
 * timing numbers.
 */
package com.evrorex.mynewstand.models

/**
 * Equality, hashCode and copy cover all eight constructor fields, including the hits list.
 */
data class HashTagClipsData(
    val hits: List<Hit>,
    val hitsPerPage: Int,
    val nbHits: Int,
    val nbPages: Int,
    val page: Int,
    val status: String,
    val t1: Int,
    val time_taken: Int
)
{
    /**
     * image_height, image_width, imageRatio and columns are var, so they can change after
     * construction, which also changes equals and hashCode; columns is 0 unless passed.
     */
    data class Hit(
        val ad: Int,
        val cid: String,
        val description: String,
        val hashtag: List<String>,
        val iid: String,
        val image: String,
        var image_height: Int,
        var image_width: Int,
        val isGold: Int,
        val issue_name: String,
        val magName: String,
        val mid: String,
        val nickname: String,
        val page: String,
        val profile_image: String,
        val profile_thumb: String,
        val thumb_image: String,
        val total_likes: Int,
        val total_pages: Int,
        var imageRatio: Float,
        var columns: Int = 0,
        val view: String
    )

}

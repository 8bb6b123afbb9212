/*
 * Models one profile response as nested data classes: profile counts and text at the top, a Clips
 * page below it, and under that the echoed EsQuery and the Hit items. Most fields are val, but
 * bio, the profile image fields, and Hit's image sizes, imageRatio and columns are var, so they
 * can change after construction.
 */
package com.evrorex.mynewstand.models

/**
 * Only followers_count, following_count, total_post and total_likes have defaults (0); every other
 * parameter must be supplied.
 */
data class ClipsProfileDetailsModel(
    val clips: Clips,
    val followers_count: Long = 0,
    val following_count: Long = 0,
    val total_post: Int = 0,
    val is_following: Boolean,
    val nickname: String,
    val status: String,
    var bio: String,
    var profile_image: String,
    var profile_thumb: String,
    val total_likes: Long = 0,
    val notification: String
) {
    /**
     * hits is nullable, so callers must handle null as well as an empty list.
     */
    data class Clips(
        val es_query: EsQuery,
        val hits: List<Hit>?,
        val hitsPerPage: Int,
        val nbHits: Int,
        val nbPages: Int,
        val page: Int,
        val t1: Int,
        val time_taken: Int
    ) {
        /**
         * from and size are held as String, not numbers.
         */
        data class EsQuery(
            val _source: List<String>,
            val explain: Boolean,
            val from: String,
            val query: Query,
            val size: String,
            val sort: List<Sort>
        ) {
            data class Query(
                val bool: Bool
            ) {
                data class Bool(
                    val must: List<Must>
                ) {
                    data class Must(
                        val term: Term
                    ) {
                        data class Term(
                            val view: String
                        )
                    }
                }
            }
            data class Sort(
                val _script: Script
            ) {
                data class Script(
                    val order: String,
                    val script: InlineScript,
                    val type: String
                ) {
                    data class InlineScript(
                        val params: Params,
                        val source: String
                    ) {
                        // Printed under the JSON object's name "Script"
                        override fun toString(): String = "Script(params=$params, source=$source)"

                        /**
                         * Params has no fields and no equals override, so it compares by identity.
                         * Two InlineScript values holding separate Params instances are therefore
                         * unequal.
                         */
                        class Params
                    }
                }
            }
        }
        /**
         * columns defaults to 0. hashtag is typed List<Any>, so its elements need a cast before
         * use.
         */
        data class Hit(
            val ad: Int,
            val cid: String,
            val description: String,
            val hashtag: List<Any>,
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
}

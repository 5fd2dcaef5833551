/*
 * Holds a liked flag and the count read from the JSON key like_count.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class LikeResult(
    val liked: Boolean = false,
    @SerializedName("like_count") val likeCount: Int = 0,
)

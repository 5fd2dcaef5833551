/*
 * Like request carrying ctype and a commentId serialized under comment_id.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class LikeIn(
    val ctype: String,
    @SerializedName("comment_id") val commentId: Int,
)

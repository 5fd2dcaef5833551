package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson builds the object through the no-argument constructor and a
 * key missing from the response keeps these values. The nullable comments field, which an explicit
 * null can still set, is read through the non-null comments getter.
 */
data class MomentOut(
    val id: Int = 0,
    val title: String = "",
    val content: String = "",
    val images: List<String> = emptyList(),
    val videos: List<String> = emptyList(),
    val status: String = "pending",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("user_id") val userId: Int = 0,
    val nickname: String = "",
    val username: String = "",
    val avatar: String = "",
    @SerializedName("comment_count") val commentCount: Int = 0,
    @SerializedName("like_count") val likeCount: Int = 0,
    val liked: Boolean = false,
    val level: Int = 1,
    @SerializedName("level_effect") val levelEffect: String = "normal",
    @SerializedName("channel_id") val channelId: Int = 0,
    @SerializedName("channel_name") val channelName: String = "",
    @SerializedName("is_vip") val isVip: Boolean = false,
    @SerializedName("comments") private val _comments: List<CommentOut>? = emptyList(),
) {
    // Gson may leave the field null when the key is missing from the payload
    val comments: List<CommentOut> get() = _comments ?: emptyList()
}

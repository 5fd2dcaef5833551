package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Defaults apply only when Kotlin constructs the object; Gson can bypass constructors, so a key
 * missing from the response may leave a field null or zero rather than at these values. The
 * nullable comments field is read through the non-null comments getter.
 */
data class MomentOut(
    val id: Int,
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

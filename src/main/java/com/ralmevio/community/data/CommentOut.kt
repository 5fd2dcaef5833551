/*
 * Comment as read from snake_case JSON by Gson, with a default for every field; replies nest as
 * more CommentOut values, forming a tree.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/** 评论 */
data class CommentOut(
    val id: Int = 0,
    val content: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("user_id") val userId: Int = 0,
    val nickname: String = "",
    val username: String = "",
    val avatar: String = "",
    @SerializedName("parent_id") val parentId: Int? = null,
    @SerializedName("like_count") val likeCount: Int = 0,
    val liked: Boolean = false,
    val level: Int = 1,
    @SerializedName("level_effect") val levelEffect: String = "normal",
    @SerializedName("is_vip") val isVip: Boolean = false,
    @SerializedName("replies") private val _replies: List<CommentOut>? = emptyList(),
) {
    /**
     * Since _replies is nullable, a null reply list becomes an empty list here, so callers can
     * walk replies without a null check.
     */
    val replies: List<CommentOut> get() = _replies ?: emptyList()
}

package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Gson maps snake_case JSON keys through SerializedName; the rest match by name. Every field has
 * a default, which a missing key keeps. Null momentId or commentId means no link.
 */
data class NotificationOut(
    val id: Int = 0,
    val type: String = "",
    @SerializedName("moment_id") val momentId: Int? = null,
    @SerializedName("comment_id") val commentId: Int? = null,
    val content: String = "",
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("is_pinned") val isPinned: Boolean = false,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("actor_id") val actorId: Int = 0,
    @SerializedName("actor_nickname") val actorNickname: String = "",
    @SerializedName("actor_username") val actorUsername: String = "",
    @SerializedName("actor_avatar") val actorAvatar: String = ""
)

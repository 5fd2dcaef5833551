package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Kotlin emits a no-argument constructor; Gson builds the object
 * through it, and a missing key keeps its default.
 */
data class ChatMsgOut(
    val id: Int = 0,
    @SerializedName("sender_id") val senderId: Int = 0,
    @SerializedName("receiver_id") val receiverId: Int = 0,
    val kind: String = "text",
    val content: String = "",
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("is_recalled") val isRecalled: Boolean = false,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("sender_name") val senderName: String = "",
    @SerializedName("sender_username") val senderUsername: String = "",
    @SerializedName("sender_avatar") val senderAvatar: String = "",
    @SerializedName("sender_level") val senderLevel: Int = 1,
    @SerializedName("sender_effect") val senderEffect: String = "normal",
    @SerializedName("sender_is_vip") val senderIsVip: Boolean = false,
)

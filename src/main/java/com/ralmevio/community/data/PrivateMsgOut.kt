/*
 * One private message from senderId to receiverId; Gson maps snake_case keys, and createdAt stays
 * an unparsed string.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class PrivateMsgOut(
    val id: Int = 0,
    @SerializedName("sender_id") val senderId: Int = 0,
    @SerializedName("receiver_id") val receiverId: Int = 0,
    val content: String = "",
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("created_at") val createdAt: String = ""
)

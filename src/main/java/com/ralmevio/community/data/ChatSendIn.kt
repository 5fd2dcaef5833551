/*
 * Outgoing body for sending a message; the receiver can be given by username or id, and both
 * default to null.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class ChatSendIn(
    val kind: String = "text",
    val content: String = "",
    @SerializedName("receiver_username") val receiverUsername: String? = null,
    @SerializedName("receiver_id") val receiverId: Int? = null,
)

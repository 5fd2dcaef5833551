/*
 * Holds one conversation summary read from JSON by Gson: the peer's identity and level, the latest
 * message's kind, content and time, and an unread count.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Only lastAt is nullable and defaults to null; the other fields fall back to zero, empty text,
 * "text" or level one.
 */
data class ChatConvOut(
    @SerializedName("peer_id") val peerId: Int = 0,
    @SerializedName("peer_username") val peerUsername: String = "",
    @SerializedName("peer_nickname") val peerNickname: String = "",
    @SerializedName("peer_avatar") val peerAvatar: String = "",
    @SerializedName("peer_level") val peerLevel: Int = 1,
    @SerializedName("last_kind") val lastKind: String = "text",
    @SerializedName("last_content") val lastContent: String = "",
    @SerializedName("last_at") val lastAt: String? = null,
    val unread: Int = 0,
)

/*
 * Holds one red packet parsed by Gson, mapping snake_case JSON keys onto camelCase fields.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

/**
 * Amount is an Int while balance is a Double; status defaults to pending and canOpen to false.
 */
data class RedPacketOut(
    val id: Int = 0,
    @SerializedName("sender_id") val senderId: Int = 0,
    @SerializedName("receiver_id") val receiverId: Int = 0,
    val amount: Int = 0,
    val blessing: String = "",
    val status: String = "pending",
    @SerializedName("opened_at") val openedAt: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("sender_name") val senderName: String = "",
    @SerializedName("sender_avatar") val senderAvatar: String = "",
    @SerializedName("can_open") val canOpen: Boolean = false,
    val balance: Double = 0.0,
)

/*
 * Request body for sending a red packet, where only blessing has a default.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class RedPacketSendIn(
    @SerializedName("receiver_id") val receiverId: Int,
    val amount: Double,
    val blessing: String = "",
)

/*
 * Reply to a send, where packet and message default to null.
 */
package com.ralmevio.community.data

data class RedPacketSendOut(
    val ok: Boolean = false,
    val packet: RedPacketOut? = null,
    val message: PrivateMsgOut? = null,
    val balance: Double = 0.0,
)

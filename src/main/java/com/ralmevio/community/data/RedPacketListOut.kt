/*
 * Red packets the user sent and received, each an empty list by default.
 */
package com.ralmevio.community.data

data class RedPacketListOut(
    val sent: List<RedPacketOut> = emptyList(),
    val received: List<RedPacketOut> = emptyList(),
)

/*
 * Suspending call that opens the held packet by its id through Repo.api and returns the resulting
 * packet.
 */
package com.ralmevio.community.ui.social

import com.ralmevio.community.data.RedPacketOut
import com.ralmevio.community.data.Repo

internal class RedPacketOpenRequest(private val pkt: RedPacketOut) : suspend () -> RedPacketOut {
    override suspend fun invoke(): RedPacketOut = Repo.api.openRedPacket(pkt.id)
}

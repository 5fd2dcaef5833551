/*
 * Wraps a suspend call that loads the private-message history with one fixed peer.
 */
package com.ralmevio.community.ui.social

import com.ralmevio.community.data.PrivateMsgOut
import com.ralmevio.community.data.Repo

class PmHistoryFetch(private val peerId: Int) {
    suspend operator fun invoke(): List<PrivateMsgOut> = Repo.api.pmHistory(peerId)
}

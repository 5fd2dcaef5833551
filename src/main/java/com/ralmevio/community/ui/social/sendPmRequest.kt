/*
 * Sends text to a peer through Repo's API and returns the resulting PrivateMsgOut.
 */
package com.ralmevio.community.ui.social

import com.ralmevio.community.data.PrivateMsgIn
import com.ralmevio.community.data.PrivateMsgOut
import com.ralmevio.community.data.Repo

internal suspend fun sendPmRequest(peerId: Int, text: String): PrivateMsgOut =
    Repo.api.sendPm(peerId, PrivateMsgIn(text))

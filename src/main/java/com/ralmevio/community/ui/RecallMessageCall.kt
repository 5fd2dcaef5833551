/*
 * Request calling Api.recall for the fixed message id, reading the token from Prefs each time it
 * runs.
 */
package com.ralmevio.community.ui

import com.ralmevio.community.core.Api
import com.ralmevio.community.core.Prefs

internal class RecallMessageCall(private val msgId: Int, private val activity: ChatRoomActivity) : () -> Api.Resp {
    override fun invoke(): Api.Resp = Api.recall(msgId, Prefs.token(activity))
}

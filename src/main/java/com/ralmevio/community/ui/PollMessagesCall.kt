/*
 * Request calling Api.messages for the activity's peerId, reading the token from Prefs on every
 * invocation.
 */
package com.ralmevio.community.ui

import com.ralmevio.community.core.Api
import com.ralmevio.community.core.Prefs

internal class PollMessagesCall(private val activity: ChatRoomActivity) : () -> Api.Resp {
    override fun invoke(): Api.Resp = Api.messages(activity.peerId, Prefs.token(activity))
}

/*
 * Wraps the API's read-message call for one message id as a suspending function returning OkMsg,
 * so safeCall can run it.
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.DirectMsg
import com.ralmevio.community.data.OkMsg

internal class ReadMessageRequest(private val api: ApiService, private val m: DirectMsg) : suspend () -> OkMsg {
    override suspend fun invoke(): OkMsg = api.readMessage(m.id)
}

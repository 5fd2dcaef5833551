/*
 * Suspending call that passes the channel's id to api.toggleJoin and returns its JoinResult, in
 * the form safeCall takes.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.JoinResult

internal class ChannelJoinRequest(
    private val api: ApiService,
    private val ch: Channel,
) : suspend () -> JoinResult {
    override suspend fun invoke(): JoinResult = api.toggleJoin(ch.id)
}

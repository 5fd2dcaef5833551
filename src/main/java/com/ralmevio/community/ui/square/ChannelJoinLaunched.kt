/*
 * Coroutine body for the join action: it sends the join request through safeCall, then either
 * reloads the channel lists or shows the error.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.safeCall

import kotlinx.coroutines.CoroutineScope

internal class ChannelJoinLaunched(
    private val snackbar: SnackbarHostState,
    private val api: ApiService,
    private val ch: Channel,
    private val all: MutableState<List<Channel>>,
    private val joined: MutableState<List<Channel>>,
    private val mine: MutableState<List<Channel>>,
    private val loading: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // safeCall runs the request and yields an ApiResult, so the outcome is checked here by
        // type.
        val r = safeCall(ChannelJoinRequest(api, ch))
        if (r is ApiResult.Ok) {
            // On success the same three list states and the loading flag go to reloadChannels.
            reloadChannels(api, all, joined, mine, loading)
        } else if (r is ApiResult.Err) {
            // showSnackbar suspends until the message is dismissed; any result that is neither Ok
            // nor Err does nothing.
            snackbar.showSnackbar(r.message)
        }
    }
}

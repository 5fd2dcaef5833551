package com.ralmevio.community.ui.square

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Channel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Turns a click into a background job: each call starts a new coroutine in the given scope that
 * runs ChannelJoinLaunched with the same snackbar, api, channel, three channel-list states and
 * loading flag.
 */
internal class ChannelJoinClick(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val api: ApiService,
    private val ch: Channel,
    private val all: MutableState<List<Channel>>,
    private val joined: MutableState<List<Channel>>,
    private val mine: MutableState<List<Channel>>,
    private val loading: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // launch returns at once, so the click never waits for the request, and the job is
        // cancelled if the scope is cancelled first.
        scope.launch(
            block =
                ChannelJoinLaunched(
                    snackbar,
                    api,
                    ch,
                    all,
                    joined,
                    mine,
                    loading,
                ),
        )
    }
}

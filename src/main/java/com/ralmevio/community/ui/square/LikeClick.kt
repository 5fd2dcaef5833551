/*
 * Turns a like tap into a coroutine that runs likeAndRefresh for one captured moment and the
 * shared search state.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut

import kotlinx.coroutines.launch

/**
 * Each instance holds one moment, so a list needs one handler per item.
 */
internal class LikeClick(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val api: ApiService,
    private val moment: MomentOut,
    private val keyword: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val searched: MutableState<Boolean>,
    private val tab: androidx.compose.runtime.MutableIntState,
    private val moments: MutableState<List<MomentOut>>,
    private val channels: MutableState<List<Channel>>,
) : () -> Unit {
    override fun invoke() {
        // launch returns at once, so repeated taps start separate like-and-refresh coroutines.
        scope.launch { likeAndRefresh(api, moment, keyword, loading, searched, tab, moments, channels) }
    }
}

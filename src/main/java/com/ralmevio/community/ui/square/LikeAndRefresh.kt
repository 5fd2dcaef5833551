/*
 * Sends a like for one moment, then reruns the search with the same shared state so the moment and
 * channel lists are requested again.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut
import com.ralmevio.community.data.safeCall

internal suspend fun likeAndRefresh(
    api: ApiService,
    moment: MomentOut,
    keyword: MutableState<String>,
    loading: MutableState<Boolean>,
    searched: MutableState<Boolean>,
    tab: androidx.compose.runtime.MutableIntState,
    moments: MutableState<List<MomentOut>>,
    channels: MutableState<List<Channel>>,
) {
    // This call returns before the refresh below starts, so the new search runs after the like
    // request.
    safeCall { api.likeMoment(moment.id) }
    // The search uses the current keyword and tab at this point.
    doSearch(keyword, loading, searched, tab, api, moments, channels)
}

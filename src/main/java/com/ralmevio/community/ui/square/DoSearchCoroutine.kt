/*
 * Exposes doSearch as a suspend entry point taking the shared search state holders, so tab click
 * handlers can start a search from a launched coroutine.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.ApiService

internal suspend fun doSearchCoroutine(
    keyword: androidx.compose.runtime.MutableState<String>,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    searched: androidx.compose.runtime.MutableState<Boolean>,
    tab: androidx.compose.runtime.MutableIntState,
    api: ApiService,
    moments: androidx.compose.runtime.MutableState<List<com.ralmevio.community.data.MomentOut>>,
    channels: androidx.compose.runtime.MutableState<List<com.ralmevio.community.data.Channel>>,
) {
    // Passes every state holder through unchanged and in the same order.
    doSearch(keyword, loading, searched, tab, api, moments, channels)
}

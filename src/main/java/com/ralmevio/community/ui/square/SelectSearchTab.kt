/*
 * Handles a click on the second search tab by selecting index 1 and then starting a search with
 * the shared state holders.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiService

import kotlinx.coroutines.launch

internal class SelectSearchTab(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val tab: androidx.compose.runtime.MutableIntState,
    private val keyword: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val searched: MutableState<Boolean>,
    private val api: ApiService,
    private val moments: MutableState<List<com.ralmevio.community.data.MomentOut>>,
    private val channels: MutableState<List<com.ralmevio.community.data.Channel>>,
) : () -> Unit {
    override fun invoke() {
        // The tab is set before launch, so the search coroutine sees index 1.
        tab.intValue = 1
        // The click returns at once; the search runs in the given scope.
        scope.launch { doSearchCoroutine(keyword, loading, searched, tab, api, moments, channels) }
    }
}

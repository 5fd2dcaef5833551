/*
 * Handles a click on the first search tab by selecting index 0 and then starting a search with the
 * shared state holders.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiService

import kotlinx.coroutines.launch

internal class SearchTabOnClick(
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
        // The tab is set before launch, so the coroutine sees index 0 in the same tab state it
        // receives.
        tab.intValue = 0
        // Runs in the given scope and does not wait for the search to finish.
        scope.launch { doSearchCoroutine(keyword, loading, searched, tab, api, moments, channels) }
    }
}

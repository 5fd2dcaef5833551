/*
 * Draws the two search tabs: each tab's selected flag comes from the shared tab index, and each
 * click handler sets its own index and starts a search. Reading tab.intValue here means a change
 * in the index recomposes both tabs.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiService

@Composable
internal fun SearchTabsContent(
    tab: androidx.compose.runtime.MutableIntState,
    scope: kotlinx.coroutines.CoroutineScope,
    keyword: MutableState<String>,
    loading: MutableState<Boolean>,
    searched: MutableState<Boolean>,
    api: ApiService,
    moments: MutableState<List<com.ralmevio.community.data.MomentOut>>,
    channels: MutableState<List<com.ralmevio.community.data.Channel>>,
) {
    // Selected only when the index is 0.
    Tab(
        selected = tab.intValue == 0,
        onClick = SearchTabOnClick(scope, tab, keyword, loading, searched, api, moments, channels),
        text = { }
    )
    // Selected only when the index is 1.
    Tab(
        selected = tab.intValue == 1,
        onClick = SelectSearchTab(scope, tab, keyword, loading, searched, api, moments, channels),
        text = { }
    )
}

/*
 * Resets the selected tab to the first one, then starts doSearch in a coroutine on the caller's
 * scope. It passes along the shared Compose states for the keyword, the loading and searched
 * flags, the tab and both result lists.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Switches back to the first tab before running the search
internal fun searchScreenSearchAction(
    scope: CoroutineScope,
    tabState: MutableIntState,
    keywordState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    searchedState: MutableState<Boolean>,
    api: ApiService,
    momentsState: MutableState<List<MomentOut>>,
    channelsState: MutableState<List<Channel>>
) {
    // The tab is assigned before launch, so it is already 0 when doSearch begins.
    tabState.intValue = 0
    scope.launch {
        // doSearch takes tabState after searchedState, so keep this argument order rather than the
        // parameter order.
        doSearch(
            keywordState,
            loadingState,
            searchedState,
            tabState,
            api,
            momentsState,
            channelsState
        )
    }
}

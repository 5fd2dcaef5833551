/*
 * Adds a search icon button inside a Row that launches doSearch on the given scope with the shared
 * search states. Unlike searchScreenSearchAction, it does not reset the tab index first, so the
 * search runs with whatever tab is currently selected.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The RowScope receiver only restricts where this can be called, and the body never uses it.
 */
@Composable
internal fun RowScope.SearchScreenSearchButton(
    scope: CoroutineScope,
    keywordState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    searchedState: MutableState<Boolean>,
    tabState: MutableIntState,
    api: ApiService,
    momentsState: MutableState<List<MomentOut>>,
    channelsState: MutableState<List<Channel>>
) {
    // Each tap launches its own coroutine, and nothing here cancels or waits for a search that is
    // still running.
    IconButton(onClick = {
        scope.launch {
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
    }) {
        // The second argument is the icon's content description, which accessibility services
        // read.
        Icon(
            Icons.Default.Search,
            "\u641c\u7d22"
        )
    }
}

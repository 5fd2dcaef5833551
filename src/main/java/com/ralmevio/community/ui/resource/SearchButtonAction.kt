/*
 * Runs doSearch from a plain no-argument click callback. It shares the keyword, loading, snackbar,
 * results and searched holders with SearchKeyboardAction.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ResourceOut
import kotlinx.coroutines.CoroutineScope

internal class SearchButtonAction(
    private val scope: CoroutineScope,
    private val keyword: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
    private val results: MutableState<List<ResourceOut>>,
    private val searched: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Every click starts a new doSearch call with the current holders.
        doSearch(scope, keyword, loading, snackbarHostState, results, searched)
    }
}

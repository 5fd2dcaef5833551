/*
 * Collects scroll positions and starts a next-page load when the list nears its end. The loading,
 * loadingMore and hasMore states decide whether a load may start. The page, category, list and
 * result states are passed on to load.
 */
package com.ralmevio.community.ui.common

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.ResourceOut
import kotlinx.coroutines.flow.FlowCollector

internal class CategoryScreenLoadTrigger(
    private val loading: MutableState<Boolean>,
    private val loadingMore: MutableState<Boolean>,
    private val hasMore: MutableState<Boolean>,
    private val isResource: Boolean,
    private val snackbar: SnackbarHostState,
    private val pageSize: Int,
    private val page: MutableIntState,
    private val selCat: MutableIntState,
    private val cats: MutableState<List<String>>,
    private val res: MutableState<List<ResourceOut>>,
    private val apps: MutableState<List<AppOut>>
) : FlowCollector<Pair<Int, Int>> {
    // Loads the next page once the last visible item is within three of the end.
    override suspend fun emit(value: Pair<Int, Int>) {
        val (last, total) = value
        // Example: with total 20 and last 17, the check passes because 17 >= 17. An empty list
        // (total 0) never triggers a load.
        if (!loading.value && !loadingMore.value && hasMore.value && total > 0 && last >= total - 3) {
            // This is set before calling load, so further emissions fail the guard while this load
            // is running.
            loadingMore.value = true
            load(isResource, snackbar, pageSize, page, hasMore, loading, selCat, cats, res, apps, loadingMore, false)
        }
    }
}

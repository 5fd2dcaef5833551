/*
 * Reports how far the list is scrolled, as a pair of the last visible item index and the total
 * item count.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.lazy.LazyListState

internal class CategoryScreenVisibleRange(
    private val listState: LazyListState
) : () -> Pair<Int, Int> {
    override fun invoke(): Pair<Int, Int> {
        // With nothing laid out, lastOrNull gives null and the index falls back to 0, so an empty
        // list yields (0, 0).
        val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()
        return Pair(lastVisible?.index ?: 0, listState.layoutInfo.totalItemsCount)
    }
}

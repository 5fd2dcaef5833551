/*
 * Renders the list footer from the current loadingMore and hasMore values, passing false as
 * ListFooter's third argument.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.CategoryScreenFooter(
    loadingMore: MutableState<Boolean>,
    hasMore: MutableState<Boolean>
) {
    ListFooter(loadingMore.value, hasMore.value, false)
}

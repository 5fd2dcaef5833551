/*
 * Builds the body of a lazy category list: either resource rows or app rows, always followed by
 * one footer row showing paging state. The class is a function object applied to a LazyListScope,
 * and each run reads the current list from shared MutableState. The footer reads the same
 * loadingMore and hasMore flags that the paging code changes.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.ResourceOut

// ═══ 增量加载 Row ═══
@Composable
internal fun CategoryLoadingItem(loadingMore: MutableState<Boolean>, hasMore: MutableState<Boolean>) {
    Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        // Loading is checked first, so a spinner shows during a fetch even if hasMore is already
        // false. Otherwise a false hasMore shows the end marker and a true one shows the pull-up
        // hint.
        when { loadingMore.value -> { CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp, color = ElectricBlue); Spacer(Modifier.width(8.dp)); Text("加载更多...", style = MaterialTheme.typography.bodySmall, color = SoftGray) }; !hasMore.value -> Text("— 已经到底了 —", style = MaterialTheme.typography.bodySmall, color = SoftGray.copy(alpha = 0.55f)); else -> Text("上拉加载更多", style = MaterialTheme.typography.bodySmall, color = SoftGray.copy(alpha = 0.55f)) }
    }
}

// ═══ Category list content: resources or apps, then the loading row ═══
internal class CategoryLazyContent(
    private val isResource: Boolean,
    private val res: MutableState<List<ResourceOut>>,
    private val nav: NavController,
    private val apps: MutableState<List<AppOut>>,
    private val loadingMore: MutableState<Boolean>,
    private val hasMore: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        if (isResource) {
            val list = res.value
            // Keys are positions, so appending a page keeps earlier keys stable. The list is read
            // once, so each row indexes the same snapshot the items were built from.
            listScope.itemsIndexed(list, key = { index, _ -> index }) { index, _ ->
                CategoryResourceRow(list[index], nav)
            }
        } else {
            val list = apps.value
            listScope.itemsIndexed(list, key = { index, _ -> index }) { index, _ ->
                val item = list[index]
                // A blank or whitespace-only summary falls back to a fixed label, and clicks go to
                // a CategoryAppClick holding this item.
                CatRow(
                    name = item.name,
                    emoji = item.icon,
                    dlk = "",
                    author = item.uploaderName,
                    cat = item.category,
                    desc = item.summary.ifBlank { "应用" },
                    onClick = CategoryAppClick(nav, item)
                )
            }
        }
        // This runs after either branch, so the footer is the last row even when the list is
        // empty.
        listScope.item { CategoryLoadingItem(loadingMore, hasMore) }
    }
}

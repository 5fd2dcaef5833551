/*
 * Turns a list of resources into lazy-list rows: each resource becomes a compact card that opens
 * its detail route when tapped, and one fixed hint row follows. Because the class is itself a
 * function on LazyListScope, it can be passed as LazyColumn content.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ralmevio.community.data.ResourceOut
import com.ralmevio.community.ui.common.ListDS
import com.ralmevio.community.ui.common.ResListCard

private class ResourceMineListContent(
    private val itemsState: MutableState<List<ResourceOut>>,
    private val nav: NavController,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The key and item lambdas both index into this one snapshot of the list.
        val items = itemsState.value
        lazyColumn.items(
            count = items.size,
            key = { i -> items[i].id },
        ) { index ->
            val r = items[index]
            ResListCard(r.id, r.name, r.summary, r.cover, r.resType, r.isPaid, bookmarked = false) {
                nav.navigate("resource_detail/${r.id}")
            }
        }
        // This row is added after the cards, so it still shows when the list is empty.
        lazyColumn.item {
            Text(
                "提示：点击卡片可打开详情",
                color = ListDS.textSub,
                modifier = Modifier.padding(12.dp),
            )
        }
    }
}

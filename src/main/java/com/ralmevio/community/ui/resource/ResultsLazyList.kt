/*
 * Fills a lazy list with a header row showing the result count, then one card per ResourceOut.
 * Each card navigates to its detail route when clicked. The results state is read on each
 * invocation, so the list is rebuilt when that state is replaced.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.data.ResourceOut
import com.ralmevio.community.ui.common.ListContainer
import com.ralmevio.community.ui.common.ListDS
import com.ralmevio.community.ui.common.ResListCard

internal class ResultsLazyList(
    private val results: MutableState<List<ResourceOut>>,
    private val nav: NavController,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        listScope.item {
            ListContainer {
                Text("找到 ${results.value.size} 个资源", color = ListDS.textHint, fontSize = 12.sp)
                Spacer(Modifier.height(10.dp))
            }
        }
        val lst = results.value
        // Cards are keyed by id, so ids must be unique within results.
        listScope.itemsIndexed(lst, key = { _, r -> r.id }) { _, r ->
            ListContainer {
                // With category "Docs", resType "file", fileSize 2048 and downloadCount 5, the
                // meta line is "Docs · fmtSearchSize(2048) · 5 次下载". A blank category drops its
                // part, a non-link with size 0 drops the size part, and a link always shows 外链.
                ResListCard(
                    id = r.id,
                    name = r.name,
                    meta = listOfNotNull(
                        r.category.takeIf { it.isNotBlank() },
                        if (r.resType == "link") "外链" else if (r.fileSize > 0) fmtSearchSize(r.fileSize) else null,
                        "${r.downloadCount} 次下载",
                    ).joinToString(" · "),
                    cover = r.cover,
                    resType = r.resType,
                    isPaid = r.isPaid,
                    bookmarked = false,
                ) { nav.navigate("resource_detail/${r.id}") }
                Spacer(Modifier.height(14.dp))
            }
        }
    }
}

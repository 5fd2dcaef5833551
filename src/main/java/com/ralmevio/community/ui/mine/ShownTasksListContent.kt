/*
 * Builds the lazy column body. It adds one DlRow item per shown task, keyed by task id, followed
 * by one empty trailing item.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import com.ralmevio.community.data.DlTask

internal class ShownTasksListContent(
    private val shown: List<DlTask>,
    private val ctx: Context,
    private val deleteTask: androidx.compose.runtime.MutableState<DlTask?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The count must equal shown.size, because the key, contentType and content lookups all
        // index shown directly; a larger count would go out of range.
        lazyColumn.items(
            count = shown.size,
            key = ItemKeyLookup(DlTaskIdKey, shown),
            contentType = ContentTypeLookup(NullContentType, shown),
            itemContent = DlRowItem(shown, ctx, deleteTask),
        )
        lazyColumn.item { }
    }
}

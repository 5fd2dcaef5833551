/*
 * Builds lazy-grid content that shows each FrameOut in list as a FrameItem. Reading list.value and
 * busy.value here ties recomposition to those states, and clicks pass the tapped frame to the
 * callbacks.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.FrameOut

/**
 * Keys items by id, so ids must be unique within the list, since the grid rejects duplicate keys.
 */
internal object FrameOutKey : (FrameOut) -> Any {
    override fun invoke(item: FrameOut): Any = item.id
}

internal class FrameShopGridContent(
    private val list: MutableState<List<FrameOut>>,
    private val busy: MutableState<Boolean>,
    private val onClick:  (FrameOut) -> Unit,
    private val onBuy:    (FrameOut) -> Unit
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        scope.items(
            items = list.value,
            key = FrameOutKey
        ) { f ->
            FrameItem(
                f,
                busy = busy.value,
                onBuy = { onBuy(f) },
                onWear = { onClick(f) }
            )
        }
    }
}

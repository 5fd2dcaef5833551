package com.ralmevio.community.ui.square

import com.ralmevio.community.data.MomentOut

/**
 * Content type lookup that reads the item by index.
 */
private class ItemsIndexedTypeLambda(
    private val items: List<MomentOut>,
) : (Int) -> Any? {
    // Content type is always null; the item is only looked up.
    override fun invoke(i: Int): Any? = items[i].let { null }
}

/*
 * Adapts an item-level key function into an index-based one for lazy lists.
 */
package com.ralmevio.community.ui.common

import com.ralmevio.community.data.FrameOut

/** 非空 key：按索引取对象再求 key。 */
private class FrameShopItemKeyAt(val key: (Any?) -> Any, val items: List<FrameOut>) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}

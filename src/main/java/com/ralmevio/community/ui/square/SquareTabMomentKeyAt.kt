/*
 * Adapts a two-argument key function into an index-only key lookup by fetching that item from the
 * list.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.MomentOut

internal class SquareTabMomentKeyAt(
    private val key: (Int, MomentOut) -> Any,
    private val items: List<MomentOut>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key.invoke(i, items[i])
}

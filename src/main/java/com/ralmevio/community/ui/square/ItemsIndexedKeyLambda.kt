/*
 * Builds the index-to-key function for an indexed moment list.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.MomentOut

private class ItemsIndexedKeyLambda(
    private val key: (Int, MomentOut) -> Any,
    private val items: List<MomentOut>,
) : (Int) -> Any {
    /**
     * Example: with MomentKey, index 2 holding id 7 gives "7_2".
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}

/*
 * Supplies the moment list's content type, which is always null for any index.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.MomentOut

internal class SquareTabMomentType(
    private val items: List<MomentOut>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}

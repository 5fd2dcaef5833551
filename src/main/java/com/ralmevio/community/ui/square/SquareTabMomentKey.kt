/*
 * Builds a lazy-list item key from a moment's id and its list position.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.MomentOut

internal object SquareTabMomentKey : (Int, MomentOut) -> Any {
    override fun invoke(i: Int, moment: MomentOut): Any =
        "smo_${moment.id}_$i"
}

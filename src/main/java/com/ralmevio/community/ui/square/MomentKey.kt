/*
 * Builds list keys from a moment's id and its position.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.MomentOut

private object MomentKey : (Int, MomentOut) -> String {
    /**
     * Id 7 at index 2 gives "7_2".
     */
    override fun invoke(i: Int, it: MomentOut): String = "${it.id}_$i"
}

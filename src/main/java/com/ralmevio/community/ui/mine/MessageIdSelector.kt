/*
 * Extracts a direct message's integer id as a reusable selector function.
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.DirectMsg

private object MessageIdSelector : (DirectMsg) -> Int {
    override fun invoke(it: DirectMsg): Int = it.id
}

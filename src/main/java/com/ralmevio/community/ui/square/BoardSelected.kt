/*
 * Callback that writes the picked board index into shared int state, unchecked.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableIntState

private class BoardSelected(
    private val board: MutableIntState,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        board.intValue = index
    }
}

/*
 * Writes index 1 into the shared tab state when invoked, selecting the second tab.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableIntState

internal class SelectSecondTabAction(
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        tab.intValue = 1
    }
}

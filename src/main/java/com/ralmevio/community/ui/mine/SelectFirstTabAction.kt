/*
 * Writes index 0 into the shared tab state when invoked, selecting the first tab.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableIntState

internal class SelectFirstTabAction(
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        tab.intValue = 0
    }
}

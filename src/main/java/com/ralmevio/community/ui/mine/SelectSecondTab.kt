/*
 * Click action that selects the second tab by writing index 1 into the shared state.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableIntState

internal class SelectSecondTab(private val tab: MutableIntState) : () -> Unit {
    override fun invoke() { tab.intValue = 1 }
}

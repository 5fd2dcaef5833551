/*
 * Click action that selects the first tab by writing index 0 into the shared state.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableIntState

internal class SelectFirstTab(private val tab: MutableIntState) : () -> Unit {
    override fun invoke() { tab.intValue = 0 }
}

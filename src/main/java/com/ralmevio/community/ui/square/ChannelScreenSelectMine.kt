/*
 * Click handler that sets the shared tab index to 2, the third tab.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableIntState

internal class ChannelScreenSelectMine(
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        tab.intValue = 2
    }
}

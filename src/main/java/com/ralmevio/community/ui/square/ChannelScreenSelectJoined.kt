/*
 * Click handler that sets the shared tab index to 1, the second tab.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableIntState

internal class ChannelScreenSelectJoined(
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        tab.intValue = 1
    }
}

/*
 * Click handler that sets the shared tab index to 0, the first tab.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableIntState

internal class ChannelScreenSelectAll(
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        tab.intValue = 0
    }
}

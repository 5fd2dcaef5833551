/*
 * Draws the leading "全部" channel chip through ChannelDot with soft off. The chip shows as active
 * only when activeId is 0, and a tap calls onAll.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.RalmevioApp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ChannelStripAllItem(
    private val activeId: Int,
    private val onAll: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        ChannelDot(
            label = "全部",
            selected = activeId == RalmevioApp.ALL_CHANNEL_ID,
            hasDot = false,
            onClick = onAll,
        )
    }
}

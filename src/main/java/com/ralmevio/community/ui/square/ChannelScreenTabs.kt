/*
 * Three tabs driven by one shared index: each tab is selected when the index equals its position,
 * and tapping it writes that position.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

internal class ChannelScreenTabs(
    private val tab: MutableIntState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A tap writes a new index, for example 2, and the next recomposition marks only the third
        // tab selected. The remembered handlers keep the first tab state they were given.
        Tab(
            selected = tab.intValue == 0,
            onClick = remember { ChannelScreenSelectAll(tab) },
            text = { Text("全部频道") },
        )
        Tab(
            selected = tab.intValue == 1,
            onClick = remember { ChannelScreenSelectJoined(tab) },
            text = { Text("全部订阅") },
        )
        Tab(
            selected = tab.intValue == 2,
            onClick = remember { ChannelScreenSelectMine(tab) },
            text = { Text("我的频道") },
        )
    }
}

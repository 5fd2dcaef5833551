/*
 * Renders the tool at one lazy-list index as a ToolItem, and wires each click to navigate to the
 * clicked tool through ToolClickAction.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.ralmevio.community.data.ToolOut

class ToolItemContent(
    private val items: List<ToolOut>,
    private val nav: NavController
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val item: ToolOut = items[index]
        with(scope) { ToolItem(item) { ToolClickAction(nav, it)() } }
    }
}

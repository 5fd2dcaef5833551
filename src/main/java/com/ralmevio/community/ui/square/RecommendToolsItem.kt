/*
 * Passes caller-owned MutableState to ToolRecommendSection. Changes to the list or the collapsed
 * flag recompose it, and tapping a tool opens "tool_use/<id>".
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.ralmevio.community.data.ToolOut

class RecommendToolsItem(
    private val recommendTools: MutableState<List<ToolOut>>,
    private val toolCollapsed: MutableState<Boolean>,
    private val nav: NavController
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        ToolRecommendSection(
            tools = recommendTools.value,
            collapsed = toolCollapsed.value,
            onToggle = remember { { toolCollapsed.value = !toolCollapsed.value } },
            onClick = { nav.navigate("tool_use/${it.id}") }
        )
    }
}

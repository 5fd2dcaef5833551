/*
 * A no-argument callback that navigates to the given tool's tool_use route, keyed by its id.
 */
package com.ralmevio.community.ui.square

import androidx.navigation.NavController
import com.ralmevio.community.data.ToolOut

internal class ToolClickAction(
    private val nav: NavController,
    private val tool: ToolOut
) : Function0<Unit> {
    override fun invoke() {
        nav.navigate("tool_use/${tool.id}")
    }
}

/*
 * Builds a list item key from the tool id alone, ignoring the index.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.ToolOut

internal object ToolTabKey : (Int, ToolOut) -> String {
    override fun invoke(index: Int, tool: ToolOut): String = "tool_${tool.id}"
}

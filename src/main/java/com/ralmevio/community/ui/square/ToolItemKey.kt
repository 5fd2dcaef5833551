/*
 * Maps a row index to the key "tool_<id>" from the captured list.
 */
package com.ralmevio.community.ui.square

internal class ToolItemKey(
    private val tools: List<com.ralmevio.community.data.ToolOut>,
) : (Int) -> Any {

    override operator fun invoke(index: Int): Any = "tool_${tools[index].id}"
}

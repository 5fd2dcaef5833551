/*
 * Binds one tool to an open callback, so the no-argument click handler passes that tool to onOpen.
 */
package com.ralmevio.community.ui.square

internal class ToolOpenAction(
    private val onOpen: (com.ralmevio.community.data.ToolOut) -> Unit,
    private val tool: com.ralmevio.community.data.ToolOut,
) : () -> Unit {

    override operator fun invoke() {
                                                        onOpen(tool)
                                                    }
}

/*
 * Supplies a null content type for each lazy-list index of the tool list.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.ToolOut

class ToolItemContentType(
    private val items: List<ToolOut>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

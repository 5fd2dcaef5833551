/*
 * Turns a content-type selector into a lookup by list index; the index must be in range.
 */
package com.ralmevio.community.ui.mine

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Returns null as the content type for every index, while the items[index] read throws for an
 * out-of-range index.
 */
package com.ralmevio.community.ui.common

internal class CategoryScreenIndexedTypeAlt(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Items carry no content type.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

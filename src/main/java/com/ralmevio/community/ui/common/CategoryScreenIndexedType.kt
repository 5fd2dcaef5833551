/*
 * Gives every item a null content type, although reading items[index] still throws for an index
 * outside the list.
 */
package com.ralmevio.community.ui.common

internal class CategoryScreenIndexedType(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Items carry no content type.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

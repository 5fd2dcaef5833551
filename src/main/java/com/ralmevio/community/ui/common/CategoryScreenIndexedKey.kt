/*
 * Turns an (index, item) key function into an index-only one by first looking the item up in
 * items.
 */
package com.ralmevio.community.ui.common

internal class CategoryScreenIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

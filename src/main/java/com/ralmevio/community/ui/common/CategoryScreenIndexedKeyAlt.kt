/*
 * Looks up items[index] and passes both the index and the item to key, giving an index-only key
 * function.
 */
package com.ralmevio.community.ui.common

internal class CategoryScreenIndexedKeyAlt(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

/*
 * Turns an item key selector into a lookup by list index.
 */
package com.ralmevio.community.ui.mine

internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

/*
 * Lazy-list key for image row i, built as key(i, items[i]).
 */
package com.ralmevio.community.ui.square

private class PostScreenImageItemKey(private val key: (Int, Any?) -> Any, private val items: List<String>) : (Int) -> Any {
    override fun invoke(i: Int) = key(i, items[i])
}

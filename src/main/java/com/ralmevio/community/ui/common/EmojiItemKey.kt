/*
 * Maps a list index to the caller's key for that item.
 */
package com.ralmevio.community.ui.common

private class EmojiItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

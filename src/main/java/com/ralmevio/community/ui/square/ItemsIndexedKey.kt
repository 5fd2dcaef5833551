/*
 * Turns a list index into the caller's key by passing key both the index and that comment.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.CommentOut

class ItemsIndexedKey(private val key: (Int, CommentOut) -> Any, private val items: List<CommentOut>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}

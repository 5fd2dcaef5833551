/*
 * Gives each comment row a null content type after reading items[index], which throws when the
 * index is out of range.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.CommentOut

class ItemsIndexedContentType(private val items: List<CommentOut>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        items[index].let { null }
}

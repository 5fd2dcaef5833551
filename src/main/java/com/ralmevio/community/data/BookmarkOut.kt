/*
 * Bookmark response carrying the bookmarked flag, a count and a message.
 */
package com.ralmevio.community.data

data class BookmarkOut(
    val bookmarked: Boolean = false, val count: Int = 0, val msg: String = "",
)

/*
 * Turns an (index, message) key function into an index-only one by looking the message up.
 */
package com.ralmevio.community.ui.social

import com.ralmevio.community.data.PrivateMsgOut

class ItemKeyFunction(
    private val key: (Int, PrivateMsgOut) -> Any?,
    private val items: List<PrivateMsgOut>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}

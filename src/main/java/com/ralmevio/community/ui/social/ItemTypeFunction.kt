/*
 * Supplies a null content type for every position, so all message rows share one type group.
 */
package com.ralmevio.community.ui.social

import com.ralmevio.community.data.PrivateMsgOut

class ItemTypeFunction(private val items: List<PrivateMsgOut>) : (Int) -> Any? {
    // All items share one content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

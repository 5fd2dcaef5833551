/*
 * Supplies the channel list's content type, which is always null for any index.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.Channel

internal class SquareTabChannelType(
    private val items: List<Channel>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}

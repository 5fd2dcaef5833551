/*
 * Adapts a two-argument key function into an index-only key lookup by fetching that channel from
 * the list.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.Channel

internal class SquareTabChannelKeyAt(
    private val key: (Int, Channel) -> Any,
    private val items: List<Channel>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key.invoke(i, items[i])
}

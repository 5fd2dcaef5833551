package com.ralmevio.community.ui.square

import com.ralmevio.community.data.Channel

// List item key built from the channel id and its position.
internal object ChannelScreenJoinKey : (Int, Channel) -> String {
    /**
     * The index suffix keeps keys distinct when a channel id repeats, e.g. id 7 at positions 0 and
     * 3 gives "7_0" and "7_3".
     */
    override fun invoke(index: Int, ch: Channel): String = "${ch.id}_$index"
}

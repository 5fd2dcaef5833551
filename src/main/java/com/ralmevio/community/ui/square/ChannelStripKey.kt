/*
 * Keys items by channel id plus index. For example, id 7 at index 2 gives "7_2", so repeated ids
 * still get distinct keys.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.Channel

private object ChannelStripKey : (Int, Channel) -> Any {
    override fun invoke(index: Int, channel: Channel): Any = "${channel.id}_$index"
}

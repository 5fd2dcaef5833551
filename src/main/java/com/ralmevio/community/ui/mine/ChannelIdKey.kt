/*
 * Key selector that returns a channel's id, giving list items a stable identity.
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.Channel

internal object ChannelIdKey : (Channel) -> Any? {
    override fun invoke(channel: Channel) = channel.id
}

/*
 * Binds one channel to onChannel, giving a no-argument click handler that passes that channel when
 * it runs.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.Channel

private class ChannelSelectAction(
    private val onChannel: (Channel) -> Unit,
    private val ch: Channel,
) : () -> Unit {
    override fun invoke() {
        onChannel(ch)
    }
}

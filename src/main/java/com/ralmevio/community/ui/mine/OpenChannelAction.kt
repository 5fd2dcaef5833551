/*
 * Click action that opens the detail screen of one channel.
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

import com.ralmevio.community.data.Channel

internal class OpenChannelAction(
    private val nav: NavController,
    private val channel: Channel
) : () -> Unit {
    /**
     * Channel id 42 gives the route channel_detail/42.
     */
    override fun invoke() { nav.navigate("channel_detail/${channel.id}") }
}

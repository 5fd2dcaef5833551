/*
 * Function object that opens the post screen for one channel, e.g. cid 7 navigates to
 * "post?channelId=7".
 */
package com.ralmevio.community.ui.square

import androidx.navigation.NavController

internal class ChannelPostNavigation(
    private val nav: NavController,
    private val cid: Int
) : () -> Unit {
    override fun invoke() {
        nav.navigate("post?channelId=$cid")
    }
}

/*
 * Builds a click handler that closes the search panel and then navigates to the channel's detail
 * route; for example, id 42 gives "channel_detail/42".
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.ralmevio.community.data.Channel

fun squareTabOpenChannel(
    nav: NavController,
    channel: Channel,
    searchOpen: MutableState<Boolean>,
): () -> Unit = {
    searchOpen.value = false
    nav.navigate("channel_detail/${channel.id}")
}

/*
 * Shows the channel's name in bold, with a fixed fallback label while the channel is null.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.ralmevio.community.data.Channel

@Composable
internal fun ChannelTitle(channelState: MutableState<Channel?>) {
    // Reading value during composition makes the title recompose whenever the state changes.
    val channel = channelState.value
    val name = channel?.name ?: "频道"
    Text(name, fontWeight = FontWeight.Bold)
}

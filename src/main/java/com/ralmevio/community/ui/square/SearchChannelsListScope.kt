/*
 * Renders the channels from a search into a lazy column. It reads the current channel list from
 * shared state and adds one row per channel; tapping a row navigates to that channel's detail
 * route. A 16 dp spacer follows the rows.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.ralmevio.community.data.Channel

/** Lists the channels found by a search, followed by a footer item. */
internal class SearchChannelsListScope(
    private val channelsDelegate: MutableState<List<Channel>>,
    private val nav: NavController
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val channels = channelsDelegate.value
        // Keys join id and index, so channel 7 at index 2 gets "7_2"; a channel id that repeats in
        // the list still gets distinct keys.
        lazyColumn.itemsIndexed(
            channels,
            key = { i, ch -> ch.id.toString() + "_" + i }
        ) { _, ch ->
            SearchChannelRow(ch, { nav.navigate("channel_detail/${ch.id}") })
        }
        lazyColumn.item { Spacer(Modifier.height(16.dp)) }
    }
}

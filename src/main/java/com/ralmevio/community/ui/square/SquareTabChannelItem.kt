/*
 * Renders one channel search result inside a lazy list. It looks up the channel at the given index
 * and draws it as a SearchChannelRow. The row's click handler is a SquareTabChannelClick built
 * from the navigator, that channel and the search-open flag.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.ralmevio.community.data.Channel

internal class SquareTabChannelItem(
    private val items: List<Channel>,
    private val nav: NavController,
    private val searchOpenState: MutableState<Boolean>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val ch =
            items.get(
                index = index,
            )
        // A new click handler is built on each recomposition, so it always captures this exact
        // channel.
        SearchChannelRow(
            c = ch,
            onClick =
                SquareTabChannelClick(
                    nav = nav,
                    ch = ch,
                    searchOpenState = searchOpenState,
                ),
        )
    }
}

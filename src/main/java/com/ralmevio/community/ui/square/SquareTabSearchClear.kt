/*
 * Builds a reset handler that empties the keyword and both result lists and sets searched back to
 * false; it leaves searching and the panel's open state unchanged.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut

fun squareTabSearchClear(
    keyword: MutableState<String>,
    searched: MutableState<Boolean>,
    searchMoments: MutableState<List<MomentOut>>,
    searchChannels: MutableState<List<Channel>>,
): () -> Unit = {
    keyword.value = ""
    searched.value = false
    searchMoments.value = emptyList()
    searchChannels.value = emptyList()
}

/*
 * A suspend entry point used by the keyboard search action; it passes all five search state
 * holders unchanged to runSearch and does nothing else.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut

suspend fun squareTabSearchJob(
    keyword: MutableState<String>,
    searched: MutableState<Boolean>,
    searchMoments: MutableState<List<MomentOut>>,
    searchChannels: MutableState<List<Channel>>,
    searching: MutableState<Boolean>,
) {
    runSearch(keyword, searched, searchMoments, searchChannels, searching)
}

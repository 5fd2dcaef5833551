/*
 * A suspend entry point used by the keyword-change handler; it passes the same five state holders
 * unchanged to runSearch.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut

suspend fun squareTabKeywordSearchJob(
    keyword: MutableState<String>,
    searched: MutableState<Boolean>,
    searchMoments: MutableState<List<MomentOut>>,
    searchChannels: MutableState<List<Channel>>,
    searching: MutableState<Boolean>,
) {
    runSearch(keyword, searched, searchMoments, searchChannels, searching)
}

/*
 * Builds the search field's keyboard action; each time it fires, it launches squareTabSearchJob in
 * searchScope, so the action returns at once and the search runs in its own coroutine.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun squareTabSearchAction(
    searchScope: CoroutineScope,
    keyword: MutableState<String>,
    searched: MutableState<Boolean>,
    searchMoments: MutableState<List<MomentOut>>,
    searchChannels: MutableState<List<Channel>>,
    searching: MutableState<Boolean>,
): KeyboardActionScope.() -> Unit = {
    searchScope.launch {
        // The lambda captures the state holders rather than their values, so the job reads keyword
        // as it stands when the action fires.
        squareTabSearchJob(keyword, searched, searchMoments, searchChannels, searching)
    }
}

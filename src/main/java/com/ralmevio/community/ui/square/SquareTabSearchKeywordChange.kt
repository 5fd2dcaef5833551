/*
 * Builds the text field's change handler: it stores the new text, then launches
 * squareTabKeywordSearchJob, so a search starts on every edit and not only on a keyboard action.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun squareTabSearchKeywordChange(
    searchScope: CoroutineScope,
    keyword: MutableState<String>,
    searched: MutableState<Boolean>,
    searchMoments: MutableState<List<MomentOut>>,
    searchChannels: MutableState<List<Channel>>,
    searching: MutableState<Boolean>,
): (String) -> Unit = {
    keyword.value = it
    searchScope.launch {
        // keyword was set just above, so this job starts with the text that was just typed; each
        // edit starts a separate job in searchScope.
        squareTabKeywordSearchJob(keyword, searched, searchMoments, searchChannels, searching)
    }
}

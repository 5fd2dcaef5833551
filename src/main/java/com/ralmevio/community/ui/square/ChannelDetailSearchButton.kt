/*
 * Shows a search button only while the keyword has visible text. Clicking it launches a coroutine
 * that reloads this channel's moments for that keyword.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.MomentOut
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChannelDetailSearchButton(private val keyword: MutableState<String>, private val scope: CoroutineScope, private val searching: MutableState<Boolean>, private val api: ApiService, private val cid: Int, private val moments: MutableState<List<MomentOut>>) {
    @Composable
    fun Content() {
        // isNotBlank hides the button for an empty or whitespace-only keyword such as "  ".
        if (keyword.value.isNotBlank()) {
            TextButton(onClick = { scope.launch {
                    // keyword.value is read when the coroutine runs, not when the button was
                    // drawn.
                    loadMoments(searching, api, cid, moments, keyword.value)
                } }, content = ChannelDetailScreenSlots.searchButtonContent)
        }
    }
}

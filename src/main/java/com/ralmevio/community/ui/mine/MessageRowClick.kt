/*
 * Click handler for a message row: it toggles the row's expanded flag and, for an unread message,
 * launches MarkMessageReadEffect to mark it read remotely and locally.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.DirectMsg
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class MessageRowClick(private val m: DirectMsg, private val scope: CoroutineScope, private val expanded: MutableState<Boolean>, private val api: ApiService, private val msgs: MutableState<List<DirectMsg>>) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
        // Checks m as captured at construction, so an already-read message sends no request.
        if (!m.isRead) {
            scope.launch(block = MarkMessageReadEffect(api, m, msgs))
        }
    }
}

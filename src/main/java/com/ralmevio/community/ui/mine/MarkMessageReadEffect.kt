/*
 * Suspending effect launched on a coroutine scope: sends the mark-read request for one direct
 * message through safeCall, then replaces the shared message list with a copy where that message
 * is flagged read.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.DirectMsg
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope

internal class MarkMessageReadEffect(private val api: ApiService, private val m: DirectMsg, private val msgs: MutableState<List<DirectMsg>>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The local copy is marked read whether or not the request succeeded
        safeCall(ReadMessageRequest(api, m))
        // Matching is by id, so every entry sharing m.id is flagged; a fresh list is assigned
        // because the state only sees reassignment, not in-place changes.
        val updated = msgs.value.map { if (it.id == m.id) it.copy(isRead = true) else it }
        msgs.value = updated
    }
}

/*
 * Handles a send tap: it validates input, marks sending, and launches the async send in scope.
 */
package com.ralmevio.community.ui.social

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.PrivateMsgOut
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun sendOnClick(
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    peerId: Int,
    input: MutableState<String>,
    list: MutableState<List<PrivateMsgOut>>,
    sending: MutableState<Boolean>,
) {
    // The trimmed text is what gets sent, so "  hi " becomes "hi".
    val text = input.value.trim()
    // ignore blank input and taps while a send is still in flight
    if (text.isEmpty() || sending.value) return
    // Set before launching so that a second tap is rejected immediately.
    sending.value = true
    scope.launch {
        sendPmAndUpdate(snackbar, peerId, text, input, list, sending)
    }
}

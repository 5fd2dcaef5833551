/*
 * Performs the send, then updates shared Compose state from the result.
 */
package com.ralmevio.community.ui.social

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.PrivateMsgOut
import com.ralmevio.community.data.safeCall

internal suspend fun sendPmAndUpdate(
    snackbar: SnackbarHostState,
    peerId: Int,
    text: String,
    input: MutableState<String>,
    list: MutableState<List<PrivateMsgOut>>,
    sending: MutableState<Boolean>,
) {
    when (val r = safeCall { sendPmRequest(peerId, text) }) {
        is ApiResult.Ok -> {
            // Input is cleared only on success, so failed text stays for a retry.
            input.value = ""
            list.value = list.value + r.data
        }
        is ApiResult.Err -> snackbar.showSnackbar(r.message)
    }
    // Runs on both branches, but only after any error snackbar closes.
    sending.value = false
}

/*
 * Sends text to user uid through safeCall around Repo.api.sendPm; on success it clears inputText
 * and appends the returned message to msgs, and on an error it shows the error's message in
 * snackbar.
 */
package com.ralmevio.community.ui.social

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.PrivateMsgIn
import com.ralmevio.community.data.PrivateMsgOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall

private suspend fun pmDoSend(
    uid: Int,
    text: String,
    inputText: MutableState<String>,
    msgs: MutableState<List<PrivateMsgOut>>,
    sending: MutableState<Boolean>,
    snackbar: SnackbarHostState
) {
    when (val r = safeCall { Repo.api.sendPm(uid, PrivateMsgIn(text)) }) {
        is ApiResult.Ok -> { inputText.value = ""; msgs.value = msgs.value + r.data }
        is ApiResult.Err -> snackbar.showSnackbar(r.message)
    }
    // Runs after either branch, but on error only once showSnackbar returns, since that call
    // suspends.
    sending.value = false
}

/*
 * Returns a submit handler that trims the typed title and, unless it is blank, sends it in a
 * coroutine on the given scope.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.HonorIn
import com.ralmevio.community.data.HonorOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun honorSubmitAction(
    scope: CoroutineScope, input: MutableState<String>, snackbar: SnackbarHostState,
    honor: MutableState<String>, honorStatus: MutableState<String>, honorDialog: MutableState<Boolean>,
): () -> Unit = fun() {
    val t = input.value.trim()
    if (t.isBlank()) return
    scope.launch {
        when (val r = safeCall { submitHonorRequest(t) }) {
            is ApiResult.Ok -> {
                // Only on success are the trimmed text stored, the status set to pending and the
                // dialog closed; an error just shows its message.
                honor.value = t
                honorStatus.value = "pending"
                honorDialog.value = false
                snackbar.showSnackbar("已提交，等待管理员审核")
            }
            is ApiResult.Err -> snackbar.showSnackbar(r.message)
        }
    }
}

/** 提交称呼申请（MedalWearScreen 的对话框与 honorSubmitAction 共用） */
internal suspend fun submitHonorRequest(honor: String): HonorOut = Repo.api.submitHonor(HonorIn(honor))

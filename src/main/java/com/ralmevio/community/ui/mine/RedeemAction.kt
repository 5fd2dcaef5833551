/*
 * Submits the trimmed redeem code in a coroutine and sets busy state for the duration. On success
 * it shows the returned detail, clears the input and reloads VIP info and history through
 * redeemScreenLoad. On failure it shows the error message in a snackbar.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import com.ralmevio.community.data.RedeemBody
import com.ralmevio.community.data.RedeemRecord
import com.ralmevio.community.data.VipInfo
import kotlinx.coroutines.launch

// 提交兑换码
internal class RedeemAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val code: androidx.compose.runtime.MutableState<String>,
    private val snackbarHost: SnackbarHostState,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val api: com.ralmevio.community.data.ApiService,
    private val gainedText: androidx.compose.runtime.MutableState<String>,
    private val showGained: androidx.compose.runtime.MutableState<Boolean>,
    private val info: androidx.compose.runtime.MutableState<VipInfo?>,
    private val history: androidx.compose.runtime.MutableState<List<RedeemRecord>>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Read before launching, so the submitted value is the one present when the action fires.
        val s = code.value.trim()
        scope.launch {
            busy.value = true
            val r = com.ralmevio.community.data.safeCall {
                api.redeem(RedeemBody(s))
            }
            when (r) {
                is com.ralmevio.community.data.ApiResult.Ok -> {
                    // A blank detail falls back to the default success message.
                    gainedText.value = r.data.detail.ifBlank { "兑换成功" }
                    showGained.value = true
                    code.value = ""
                    // 刷新余额 + 历史
                    redeemScreenLoad(api, info, history, loading)
                }

                is com.ralmevio.community.data.ApiResult.Err -> {
                    snackbarHost.showSnackbar(r.message)
                }
            }
            // Cleared after both outcomes. showSnackbar suspends until the snackbar is dismissed,
            // so busy stays true while an error is showing.
            busy.value = false
        }
    }
}

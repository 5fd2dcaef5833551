/*
 * Submits the picked tip for one moment and updates shared Compose state from the result. On
 * success it shows a toast, closes the sheet, resets the picker and custom text, refetches the
 * summary through load and passes the new balance to onTipSuccess. On an error, the message goes
 * to the toast.
 */
package com.ralmevio.community.ui.common

import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.TipReq
import com.ralmevio.community.data.TipSummary
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TipSubmitAction(
    private val scope: CoroutineScope,
    private val picking: MutableState<Int>,
    private val onTipSuccess: (Int) -> Unit,
    private val busy: MutableState<Boolean>,
    private val api: ApiService,
    private val momentId: Int,
    private val toast: MutableState<String?>,
    private val showSheet: MutableState<Boolean>,
    private val custom: MutableState<String>,
    private val summary: MutableState<TipSummary?>,
) : (() -> Unit) {
    override fun invoke() {
        val amt = picking.value
        // Nothing happens for an amount of 0 or less, such as an empty custom field.
        if (amt <= 0 || busy.value) return
        busy.value = true
        scope.launch {
            // busy is set before the coroutine is launched, so a second tap is ignored until this
            // request finishes.
            when (val r = safeCall { api.tipMoment(momentId, TipReq(amt)) }) {
                is ApiResult.Ok -> {
                    toast.value = "打赏成功，送出 $amt 金币"
                    showSheet.value = false
                    picking.value = 0; custom.value = ""
                    // If this refetch fails, the old summary stays.
                    load(api, momentId, summary)
                    onTipSuccess(r.data.balance.toInt())
                }
                is ApiResult.Err -> toast.value = r.message
                else -> {}
            }
            // Runs after every result branch, so busy is cleared whatever the outcome.
            busy.value = false
        }
    }
}

/** 重新拉取打赏汇总（失败时保持原样）。 */
internal suspend fun load(api: ApiService, momentId: Int, summary: MutableState<TipSummary?>) {
    (safeCall { api.tipSummary(momentId) } as? ApiResult.Ok)?.let { summary.value = it.data }
}

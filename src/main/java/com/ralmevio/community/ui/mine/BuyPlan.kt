/*
 * Buys the chosen VIP plan through the API and reports the outcome in a snackbar. The buying flag
 * stays true for the whole request and reset, so the UI can show progress.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.VipBuyIn
import com.ralmevio.community.data.VipInfo
import com.ralmevio.community.data.VipPlan
import com.ralmevio.community.data.safeCall

private suspend fun buyPlan(
    snackbar: SnackbarHostState,
    curPlan: VipPlan,
    buying: MutableState<Boolean>,
    api: ApiService,
    info: MutableState<VipInfo?>
) {
    buying.value = true
    val r = safeCall { api.buyVip(VipBuyIn(curPlan.key)) }
    when (r) {
        is ApiResult.Ok -> {
            // On success the returned VipInfo replaces the shown state, and the message adds the
            // plan's days.
            info.value = r.data
            snackbar.showSnackbar("开通成功！+${curPlan.days} 天")
        }
        is ApiResult.Err -> {
            snackbar.showSnackbar(r.message)
        }
        else -> {}
    }
    buying.value = false
}

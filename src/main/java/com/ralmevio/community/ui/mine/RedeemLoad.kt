/*
 * State helpers and loaders shared by the redeem pieces (RedeemAction, RedeemSubmitAction,
 * RedeemButtonLabel): read/write the code and busy flags, the empty-code hint, and reloading the
 * balance and the redeem history.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.RedeemRecord
import com.ralmevio.community.data.VipInfo
import com.ralmevio.community.data.safeCall

internal fun readCode(state: MutableState<String>): String = state.value
internal fun setCode(state: MutableState<String>, v: String) { state.value = v }
internal fun readBusy(state: MutableState<Boolean>): Boolean = state.value
internal fun setBusy(state: MutableState<Boolean>, v: Boolean) { state.value = v }

/** 卡密为空时的提示 */
internal suspend fun showCodeHint(snackbar: SnackbarHostState) { snackbar.showSnackbar("请输入卡密") }

/** 依次刷新余额与兑换记录，失败时保留原值。 */
internal suspend fun loadRedeem(api: ApiService, info: MutableState<VipInfo?>, history: MutableState<List<RedeemRecord>>) {
    (safeCall { api.vipMe() } as? ApiResult.Ok)?.let { info.value = it.data }
    (safeCall { api.redeemHistory() } as? ApiResult.Ok)?.let { history.value = it.data }
}

/** 同 loadRedeem，结束后清除 loading。 */
internal suspend fun redeemScreenLoad(api: ApiService, info: MutableState<VipInfo?>, history: MutableState<List<RedeemRecord>>, loading: MutableState<Boolean>) {
    loadRedeem(api, info, history)
    loading.value = false
}

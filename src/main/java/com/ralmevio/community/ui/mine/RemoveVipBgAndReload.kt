/*
 * Asks the server to remove the VIP background. On success it confirms in a snackbar and then
 * refreshes VIP info through loadVip; on error it shows the server's message.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.VipInfo
import com.ralmevio.community.data.safeCall

internal suspend fun removeVipBgAndReload(snackbar: SnackbarHostState, api: ApiService, loading: MutableState<Boolean>, errMsg: MutableState<String?>, info: MutableState<VipInfo?>) {
    val r = safeCall { api.removeVipBg() }
    when (r) {
        is ApiResult.Ok -> {
            snackbar.showSnackbar("已移除")
            // The reload starts only after the snackbar closes, because showSnackbar suspends
            // until then.
            loadVip(loading, errMsg, api, info)
        }
        is ApiResult.Err -> {
            snackbar.showSnackbar(r.message)
        }
        else -> {}
    }
}

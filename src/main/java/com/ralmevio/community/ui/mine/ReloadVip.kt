/*
 * Refreshes VIP info by passing the same loading, error and info states straight to loadVip.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.VipInfo

private suspend fun reloadVip(loading: MutableState<Boolean>, errMsg: MutableState<String?>, api: ApiService, info: MutableState<VipInfo?>) {
    loadVip(loading, errMsg, api, info)
}

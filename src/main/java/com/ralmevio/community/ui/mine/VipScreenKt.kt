/*
 * Wraps reads and writes of Compose state holders in small helpers, used by loadVip to drive a
 * loading flag, an error message and the cached VIP info through one service call. Callers own the
 * state objects, so any UI observing them sees each change.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.VipInfo
import com.ralmevio.community.data.safeCall

private fun readShown(state: MutableState<Boolean>): Boolean = state.value
internal fun setShown(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

internal fun setMessage(state: MutableState<String?>, msg: String?) {
    state.value = msg
}

private fun readVipInfo(state: MutableState<VipInfo?>): VipInfo? = state.value
private fun readFlag(state: MutableState<Boolean>): Boolean = state.value
private fun setFlag(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun readCount(state: MutableIntState): Int = state.intValue
private fun readMessage(state: MutableState<String?>): String? = state.value
private fun readLoading(state: MutableState<Boolean>): Boolean = state.value
private fun setLoading(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

// Fetches the VIP details; an error message is only shown when nothing was loaded before.
internal suspend fun loadVip(
    loading: MutableState<Boolean>,
    message: MutableState<String?>,
    service: ApiService,
    vip: MutableState<VipInfo?>
) {
    // Loading turns on and the old message is cleared before the call, so a stale error never
    // shows beside a running request.
    setFlag(loading, true)
    setMessage(message, null)
    when (val result = safeCall { service.vipMe() }) {
        is ApiResult.Ok -> {
            setVipInfo(vip, result.data)
            setMessage(message, null)
        }
        is ApiResult.Err -> if (readVipInfo(vip) == null) {
            setMessage(message, result.message.ifBlank { "加载失败，请重试" })
        }
    }
    // Reached after either result branch, so loading ends on success and failure alike.
    setFlag(loading, false)
}

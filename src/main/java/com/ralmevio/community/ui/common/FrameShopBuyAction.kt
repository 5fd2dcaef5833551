/*
 * Click handler for buying one frame; all work runs in a coroutine on the caller's scope, so
 * invoke returns immediately.
 */
package com.ralmevio.community.ui.common

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.FrameOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 买下该头像框：先置忙；成功提示 + reload + onChanged，失败仅提示 message。 */
private class FrameShopBuyAction(
    val f: FrameOut,
    val list: MutableState<List<FrameOut>>,
    val loading: MutableState<Boolean>,
    val busy: MutableState<Boolean>,
    val onChanged: () -> Unit,
    val snackbar: SnackbarHostState,
    val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busy.value = true
            // The request sends the id stored in f.
            when (val r = safeCall { Repo.api.buyFrame(f.id) }) {
                is ApiResult.Ok -> {
                    snackbar.showSnackbar("购买成功")
                    // Runs after showSnackbar returns, since showSnackbar suspends until the
                    // snackbar is dismissed.
                    reload(snackbar, list, loading)
                    onChanged()
                }
                is ApiResult.Err -> snackbar.showSnackbar(r.message)
            }
            // Cleared after either branch, so busy goes false once the snackbar is dismissed.
            busy.value = false
        }
    }
}

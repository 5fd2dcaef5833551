/*
 * Click handler that toggles whether this frame is worn, in a coroutine on the caller's scope so
 * invoke returns at once.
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

/** 佩戴（已佩戴时再点即摘下，wearFrame(0)）：先置忙；成功提示 + reload + onChanged，失败仅提示 message。 */
private class FrameShopWearAction(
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
            // Example: f.wearing true sends 0 to take it off; otherwise f.id, say 7, puts frame 7
            // on.
            val target = if (f.wearing) 0 else f.id
            when (val r = safeCall { Repo.api.wearFrame(target) }) {
                is ApiResult.Ok -> {
                    // The message follows target rather than f.wearing, so it matches the request
                    // actually sent.
                    snackbar.showSnackbar(if (target == 0) "已摘下" else "已佩戴")
                    // showSnackbar suspends until dismissed, so the reload starts only afterwards.
                    reload(snackbar, list, loading)
                    onChanged()
                }
                is ApiResult.Err -> snackbar.showSnackbar(r.message)
            }
            busy.value = false
        }
    }
}

/*
 * Coroutine body that runs the open request through safeCall, then passes an Ok result's data to
 * onOpened or an Err result's message to onError.
 */
package com.ralmevio.community.ui.social

import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.RedPacketOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope

internal class OpenRedPacketLaunch(
    private val onOpened: (RedPacketOut) -> Unit, private val onError: (String) -> Unit,
    private val pkt: RedPacketOut, private val opening: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (val result = safeCall(RedPacketOpenRequest(pkt))) {
            is ApiResult.Ok -> onOpened(result.data)
            is ApiResult.Err -> onError(result.message)
        }
        // Cleared after either branch, so the opening flag set by the click handler ends once the
        // request has reported.
        opening.value = false
    }
}

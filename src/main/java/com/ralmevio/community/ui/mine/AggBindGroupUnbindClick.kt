/*
 * Runs the unbind flow. It marks the screen busy, then in a coroutine sends the selected type and
 * password to Repo.api.aggUnbind through safeCall. On success it shows pname in a snackbar, clears
 * the selection and refreshes the bindings. On failure it stores the error message.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.AggBindsMap
import com.ralmevio.community.data.AggUnbindIn
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AggBindGroupUnbindClick(
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val snackbarHost: SnackbarHostState,
    private val pname: String,
    private val unbindTypeState: MutableState<String>,
    private val pwdState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val bindsState: MutableState<AggBindsMap>,
    private val errState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Set before the coroutine launches, so the busy flag is already true when the click
        // returns.
        setBusy(busyState, true)
        scope.launch {
            val r = safeCall {
                Repo.api.aggUnbind(AggUnbindIn(getUnbindType(unbindTypeState), getPwd(pwdState)))
            }
            // Cleared before the result is checked, so busy ends for every outcome, including ones
            // that match neither branch.
            setBusy(busyState, false)
            when (r) {
                is ApiResult.Ok -> {
                    // showSnackbar suspends until the message is dismissed, so the selection reset
                    // and the refresh run only after that.
                    snackbarHost.showSnackbar("已解除 $pname 绑定")
                    setUnbindType(unbindTypeState, "")
                    aggBindGroupRefresh(snackbarHost, loadingState, bindsState)
                }
                is ApiResult.Err -> setErr(errState, r.message)
                else -> Unit
            }
        }
    }
}

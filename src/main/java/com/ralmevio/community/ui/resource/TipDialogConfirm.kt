/*
 * Confirms a tip on a resource. It parses the typed amount and sends it in a coroutine. On success
 * it closes the dialog and reloads the resource into the shared state with its loading flag.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResTipIn
import com.ralmevio.community.data.ResourceOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class TipDialogConfirm(private val scope: CoroutineScope, private val tipAmount: MutableState<String>, private val snackbar: SnackbarHostState, private val rid: Int, private val showTip: MutableState<Boolean>, private val resource: MutableState<ResourceOut?>, private val loading: MutableState<Boolean>) : () -> Unit { override fun invoke() {
    // Text that is not an integer falls back to 0; for example, "abc" gives 0 and "12" gives 12.
    val amt = tipAmount.value.toIntOrNull() ?: 0
    // Zero or negative amounts such as -5 send nothing, show no message and leave the dialog open.
    if (amt > 0) {
        scope.launch {
            val v = safeCall { Repo.api.resTip(rid, ResTipIn(amt)) }
            when (v) {
                is ApiResult.Ok -> { snackbar.showSnackbar("打赏成功，感谢支持！"); showTip.value = false; reloadResource(snackbar, rid, resource, loading) }
                is ApiResult.Err -> snackbar.showSnackbar(v.message)
            }
        }
    }
}
}

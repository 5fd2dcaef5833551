/*
 * Callback that sets showClear false, then launches a coroutine that clears notifications through
 * the API. On Ok it passes the shared list and loading states to reload, and on Err it shows the
 * error message in the snackbar.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.NotificationOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.launch

internal class ClearAllAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val showClear: androidx.compose.runtime.MutableState<Boolean>,
    private val snackbar: androidx.compose.material3.SnackbarHostState,
    private val api: com.ralmevio.community.data.ApiService,
    private val list: androidx.compose.runtime.MutableState<List<NotificationOut>>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    // This runs synchronously before the launch, so the flag drops even if the request later
    // fails.
    showClear.value = false
    scope.launch {
      when (val r = safeCall { api.clearNotifications() }) {
        is ApiResult.Ok -> reload(snackbar, api, list, loading)
        is ApiResult.Err -> snackbar.showSnackbar(r.message)
      }
    }
  }
}

/*
 * Callback that launches a coroutine in scope to mark all notifications read through the API. On
 * Ok it calls reload with the shared list and loading states, and on Err it shows the error
 * message in the snackbar.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.NotificationOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.launch

internal class ReadAllAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val snackbar: androidx.compose.material3.SnackbarHostState,
    private val api: com.ralmevio.community.data.ApiService,
    private val list: androidx.compose.runtime.MutableState<List<NotificationOut>>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
  /**
   * No state changes before the request starts, and the work is cancelled along with scope.
   */
  override fun invoke() {
    scope.launch {
      when (val r = safeCall { api.readAll() }) {
        is ApiResult.Ok -> reload(snackbar, api, list, loading)
        is ApiResult.Err -> snackbar.showSnackbar(r.message)
      }
    }
  }
}

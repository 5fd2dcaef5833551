/*
 * Pins one notification when invoked as a click callback. The launched coroutine sends the pin
 * request by id. On success it reloads with the shared list and loading states; on failure it
 * shows the error message in the snackbar.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.NotificationOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class NotificationPin(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val api: ApiService,
    private val n: NotificationOut,
    private val listState: MutableState<List<NotificationOut>>,
    private val loadingState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // listState changes only through reload, and only after the server accepts the pin. An
            // Err leaves both states untouched.
            val resp = safeCall { api.pinNotification(n.id) }
            when (resp) {
                is ApiResult.Ok -> reload(
                    snackbar = snackbar,
                    api = api,
                    listState = listState,
                    loadingState = loadingState,
                )

                is ApiResult.Err -> snackbar.showSnackbar(resp.message)
            }
        }
    }
}

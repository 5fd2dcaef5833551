/*
 * Deletes one notification on the server by its id. The returned click callback launches the
 * delete in the given scope, then reloads the list with the shared states on success or shows the
 * error message in the snackbar on failure.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.NotificationOut
import com.ralmevio.community.data.OkMsg
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Only makes the API call; the action below wraps it in safeCall.
 */
internal suspend fun deleteNotificationRequest(api: ApiService, n: NotificationOut): OkMsg =
    api.deleteNotification(n.id)

/** 删除一条通知；成功后重新拉取列表，失败时提示。 */
internal fun deleteNotificationAction(
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    api: ApiService,
    n: NotificationOut,
    listState: MutableState<List<NotificationOut>>,
    loadingState: MutableState<Boolean>,
): () -> Unit = {
    scope.launch {
        // listState is never edited locally here, so after an Err the list stays as it was.
        when (val r = safeCall { deleteNotificationRequest(api, n) }) {
            is ApiResult.Ok -> reload(snackbar, api, listState, loadingState)
            is ApiResult.Err -> snackbar.showSnackbar(r.message)
        }
    }
}

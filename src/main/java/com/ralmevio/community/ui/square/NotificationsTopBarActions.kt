/*
 * Top bar actions for the notification list. The refresh button launches a reload with the shared
 * snackbar, API and states. The clear button sends no request and only sets showClearState to
 * true.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.NotificationOut
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class NotificationsTopBarActions(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val api: ApiService,
    private val listState: MutableState<List<NotificationOut>>,
    private val loadingState: MutableState<Boolean>,
    private val showClearState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rs: RowScope) {
        // onClick is not a suspend context, so each tap starts its own coroutine in scope to run
        // reload.
        TextButton(onClick = { scope.launch { reload(snackbar, api, listState, loadingState) } }) {
            Text("刷新")
        }
        // Whatever reads showClearState decides what clearing does; nothing is deleted here.
        TextButton(onClick = { showClearState.value = true }) {
            Text("清空")
        }
    }
}

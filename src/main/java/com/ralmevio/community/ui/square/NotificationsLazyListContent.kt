/*
 * Builds the rows of a lazy notifications list, one row per entry in a shared list state, followed
 * by a bottom spacer. Each row gets click, delete and pin actions that receive the same list
 * state, loading flag, snackbar host, API service and coroutine scope, so any action can change
 * what the list shows. Pin results are handled here; click and delete are handled by separate
 * helpers.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.NotificationOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements the function type (LazyListScope) -> Unit, so an instance can be passed wherever
 * lazy-column content is expected.
 */
private class NotificationsLazyListContent(
    private val listState: MutableState<List<NotificationOut>>,
    private val scope: CoroutineScope,
    private val nav: NavController,
    private val api: ApiService,
    private val snackbar: SnackbarHostState,
    private val loadingState: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Reads the list once, so every row in this pass comes from the same snapshot.
        val items = listState.value
        // The key combines the row's index with the notification itself.
        lazyColumn.itemsIndexed(items, key = { i, n -> NotificationKey(i, n) }) { _, n ->
            NotificationRow(
                n = n,
                onClick = NotificationClick(scope, n, nav, api, snackbar, listState, loadingState),
                onDelete = deleteNotificationAction(scope, snackbar, api, n, listState, loadingState),
                onPin = {
                    scope.launch {
                        // Toggling the pin does not edit the row in place; on success the whole
                        // list is fetched again through reload, and on failure the server message
                        // is shown in a snackbar.
                        when (val m = safeCall { api.pinNotification(n.id) }) {
                            is ApiResult.Ok -> reload(snackbar, api, listState, loadingState)
                            is ApiResult.Err -> snackbar.showSnackbar(m.message)
                        }
                    }
                },
            )
        }
        // Added after the rows even when the list is empty, so there is always a 16dp gap at the
        // bottom.
        lazyColumn.item { Spacer(Modifier.height(16.dp)) }
    }
}

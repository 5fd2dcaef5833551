/*
 * Click handler for one notification, invoked as a plain function. Its coroutine marks the
 * notification read, opens the linked moment's detail screen when there is one, and then reloads
 * the list.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.NotificationOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NotificationClick(
    private val scope: CoroutineScope,
    private val n: NotificationOut,
    private val nav: NavController,
    private val api: ApiService,
    private val snackbar: SnackbarHostState,
    private val listState: MutableState<List<NotificationOut>>,
    private val loadingState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The result of marking read is not inspected, so navigation and reload go ahead
            // either way.
            safeCall { api.readOne(n.id) }
            val mid = n.momentId
            // A null or non-positive momentId means no linked moment. For example, momentId 0
            // skips navigation but still reloads.
            if (mid != null && mid > 0) {
                nav.navigate("detail/$mid")
            }
            reload(
                snackbar = snackbar,
                api = api,
                listState = listState,
                loadingState = loadingState,
            )
        }
    }
}

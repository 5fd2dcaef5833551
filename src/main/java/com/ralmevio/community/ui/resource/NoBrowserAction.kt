/*
 * Coroutine body that shows a fixed snackbar message when no browser is available to open a link.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class NoBrowserAction(private val snackbar: SnackbarHostState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snackbar.showSnackbar("没有可用的浏览器")
    }
}

/*
 * Suspend block that shows the message given at construction and returns only once the snackbar is
 * dismissed.
 */
package com.ralmevio.community.ui.social

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

// Shows a plain message in the snackbar.
internal class PmScreenMessageToast(
    private val snackbar: SnackbarHostState,
    private val msg: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snackbar.showSnackbar(msg)
    }
}

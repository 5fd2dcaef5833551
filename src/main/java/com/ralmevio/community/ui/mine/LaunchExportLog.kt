package com.ralmevio.community.ui.mine

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches the crash-log export and its result snackbar in the given scope. */
internal fun launchExportLog(
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    context: Context,
) {
    // Fire-and-forget: the launched job is not returned, and cancelling the scope drops the
    // export's snackbar.
    scope.launch { exportLogAndReport(snackbar, context) }
}

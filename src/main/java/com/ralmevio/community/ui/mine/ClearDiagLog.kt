package com.ralmevio.community.ui.mine

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.CrashCatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Clears the local crash log, reloads the visible text, and shows a confirmation snackbar. */
internal fun clearDiagLog(
    context: Context,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    logText: MutableState<String>,
    snackbar: SnackbarHostState,
) {
    // Clearing runs synchronously on the calling thread before the reload, so the reload reads the
    // emptied log.
    CrashCatcher.clearLog(context)
    reloadDiagLog(scope, loading, context, logText)
    // Launched separately so the confirmation does not wait on or block the reload.
    scope.launch {
        showLogClearedMessage(snackbar)
    }
}

/*
 * Suspending wrapper that posts a fixed confirmation text.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState

/** Shows the log-cleared snackbar. */
internal suspend fun showLogClearedMessage(snackbar: SnackbarHostState) {
    // showSnackbar suspends until the snackbar is dismissed, so clearDiagLog calls this inside
    // scope.launch.
    snackbar.showSnackbar("日志已清空")
}

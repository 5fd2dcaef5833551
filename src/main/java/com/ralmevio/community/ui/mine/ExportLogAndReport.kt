package com.ralmevio.community.ui.mine

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Exports crash logs off the main thread and reports the user-facing result. */
internal suspend fun exportLogAndReport(snackbar: SnackbarHostState, context: Context) {
    // Export runs on the IO dispatcher so file work stays off the caller's thread; the snackbar
    // resumes afterwards.
    val ok = withContext(Dispatchers.IO) { exportLogSafely(context) }
    // A false result covers both a thrown export and an empty log, so one message names both.
    val message = if (ok) "已导出到：Android/data/${context.packageName}/files/logs/" else "导出失败或暂无日志"
    snackbar.showSnackbar(message)
}

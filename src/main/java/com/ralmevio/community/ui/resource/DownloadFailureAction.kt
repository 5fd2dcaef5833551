/*
 * Coroutine body that shows a failed download in a snackbar, using the exception's message or a
 * fixed fallback when that message is null.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class DownloadFailureAction(private val snackbar: SnackbarHostState, private val e: Exception) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snackbar.showSnackbar("下载失败：${e.message ?: "未知错误"}")
    }
}

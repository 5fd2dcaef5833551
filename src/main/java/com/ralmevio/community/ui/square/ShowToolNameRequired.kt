/*
 * Suspends while a snackbar asks the user to fill in the tool name.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.SnackbarHostState

internal suspend fun showToolNameRequired(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("请填写工具名称")
}

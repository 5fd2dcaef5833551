/*
 * Suspends while a snackbar says the bank page could not be opened.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState

internal suspend fun showBankPageFailure(
    snackbarHostState: SnackbarHostState
) {
    snackbarHostState.showSnackbar("无法打开银行页面")
}

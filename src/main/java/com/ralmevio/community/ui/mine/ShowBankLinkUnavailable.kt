/*
 * Suspends while a snackbar says the bank link is temporarily unavailable.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState

internal suspend fun showBankLinkUnavailable(
    snackbarHostState: SnackbarHostState
) {
    snackbarHostState.showSnackbar("银行链接暂不可用")
}

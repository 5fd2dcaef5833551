/*
 * Suspending helper that shows the coin-detail placeholder message through the given snackbar
 * host.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState

internal suspend fun showCoinDetailSnackbar(snackbar: SnackbarHostState) = snackbar.showSnackbar("金币明细功能开发中")

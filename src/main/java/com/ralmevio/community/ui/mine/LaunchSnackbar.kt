/*
 * Click handler that starts the coin-detail snackbar from non-suspending code.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * showSnackbar suspends until the snackbar is dismissed, so each click launches its own coroutine
 * in scope.
 */
internal class LaunchSnackbar(private val scope: CoroutineScope, private val snackbar: SnackbarHostState) : () -> Unit { override fun invoke() { scope.launch { showCoinDetailSnackbar(snackbar) } } }

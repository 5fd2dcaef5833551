/*
 * Pull-to-refresh style click handler that marks the wallet screen as refreshing, then hands every
 * shared state holder to load.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.WalletInfo
import kotlinx.coroutines.CoroutineScope

internal class RefreshAction(
    private val refreshing: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val info: MutableState<WalletInfo?>,
    private val loading: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The flag is set before load is called, so anything reading refreshing, such as
        // RefreshIconContent's tint, sees the change at once.
        refreshing.value = true
        load(scope, snackbar, info, loading, refreshing)
    }
}

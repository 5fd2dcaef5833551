/*
 * Launches a wallet fetch in the given scope and shows the red packet dialog only after that fetch
 * ends. When loading succeeds, the dialog therefore sees the fresh balance.
 */
package com.ralmevio.community.ui.social

import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Loads the wallet balance, then opens the red packet dialog even if loading failed.
internal class PmScreenWalletRefresh(
    private val scope: CoroutineScope,
    private val myBalanceState: MutableState<Double>,
    private val showRedDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A response without a coin entry, or with a null balance, stores 0.0. On error the
            // previous balance is kept.
            when (val w = safeCall { Repo.api.wallet() }) {
                is ApiResult.Ok -> myBalanceState.value = w.data.coin?.balance ?: 0.0
                is ApiResult.Err -> {}
            }
            showRedDialogState.value = true
        }
    }
}

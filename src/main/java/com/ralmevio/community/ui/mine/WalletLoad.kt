/*
 * Wallet loaders shared by the wallet top bar and refresh action: fetch the wallet and the tip
 * account, keeping the previous value when a request fails.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.AccountInfo
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.WalletInfo
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 拉取钱包与流水；失败时保留原值，最后清除 loading。 */
internal suspend fun loadWallet(wallet: MutableState<WalletInfo?>, account: MutableState<AccountInfo?>, loading: MutableState<Boolean>) {
    (safeCall { fetchWallet() } as? ApiResult.Ok)?.let { wallet.value = it.data }
    (safeCall(TipAccountLambda(Repo.api)) as? ApiResult.Ok)?.let { account.value = it.data }
    loading.value = false
}

/** 刷新钱包：失败时提示，结束后清除 loading 与 refreshing。 */
internal fun load(scope: CoroutineScope, snackbar: SnackbarHostState, info: MutableState<WalletInfo?>, loading: MutableState<Boolean>, refreshing: MutableState<Boolean>) {
    scope.launch {
        when (val r = safeCall { fetchWallet() }) {
            is ApiResult.Ok -> info.value = r.data
            is ApiResult.Err -> snackbar.showSnackbar(r.message)
        }
        loading.value = false
        refreshing.value = false
    }
}

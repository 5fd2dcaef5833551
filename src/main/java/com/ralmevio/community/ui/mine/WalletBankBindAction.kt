/*
 * Opens the wallet's bank-binding URL in an external viewer, as a no-argument function object that
 * can serve as a click handler. A blank URL or a failed launch is reported instead through a
 * snackbar, launched in the given coroutine scope.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import com.ralmevio.community.data.WalletXdPart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class WalletBankBindAction(
    private val xd: WalletXdPart,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
            if (xd.bankBindUrl.isNotBlank()) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an
                    // Activity, which ctx may not be.
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(xd.bankBindUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: Exception) {
                    scope.launch { snackbar.showSnackbar("打开银行绑定失败") }
                }
            } else {
                scope.launch { snackbar.showSnackbar("银行绑定暂未配置") }
            }
        }
}

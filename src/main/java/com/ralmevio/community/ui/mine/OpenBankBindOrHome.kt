/*
 * Click handler that opens the bank page for binding, falling back to the bank home page.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.ralmevio.community.data.WalletInfo
import kotlinx.coroutines.CoroutineScope

internal class OpenBankBindOrHome(
    private val info: WalletInfo,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        val bank = info.xd
        // ifBlank treats empty or whitespace-only bankBindUrl as missing, so bankHomeUrl is used;
        // if both are blank, a blank target reaches openBank.
        val target = bank.bankBindUrl.ifBlank { bank.bankHomeUrl }
        openBank(context, scope, snackbar, target)
    }
}

/*
 * Click handler that derives a lite page address from the bank home URL and opens it through
 * openBank.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.ralmevio.community.data.WalletInfo
import kotlinx.coroutines.CoroutineScope

internal class OpenBankLiteHome(
    private val info: WalletInfo,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        val base = info.xd.bankHomeUrl
        // Example: "/bank/index.html" becomes "/bank", then "/bank/lite.html"; "/bank/" is trimmed
        // to "/bank" first; a blank base is passed through unchanged.
        val liteUrl = if (base.isNotBlank()) base.replace(Regex("/index\\.html$"), "").trimEnd('/') + "/lite.html" else base
        openBank(context, scope, snackbar, liteUrl)
    }
}

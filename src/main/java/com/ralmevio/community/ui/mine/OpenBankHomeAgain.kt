/*
 * Click handler that, like OpenBankHome, opens info.xd.bankHomeUrl through openBank with the same
 * context, scope and snackbar host.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.ralmevio.community.data.WalletInfo
import kotlinx.coroutines.CoroutineScope

internal class OpenBankHomeAgain(
    private val info: WalletInfo,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit { override fun invoke() { openBank(context, scope, snackbar, info.xd.bankHomeUrl) } }

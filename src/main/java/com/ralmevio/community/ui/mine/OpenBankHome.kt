/*
 * Click handler that opens info.xd.bankHomeUrl through openBank, passing along the context, scope
 * and snackbar host unchanged.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.ralmevio.community.data.WalletInfo
import kotlinx.coroutines.CoroutineScope

internal class OpenBankHome(
    private val info: WalletInfo,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit { override fun invoke() { openBank(context, scope, snackbar, info.xd.bankHomeUrl) } }

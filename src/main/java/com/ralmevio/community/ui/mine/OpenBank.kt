/*
 * Opens a bank page (bind, home or lite) in the browser; a blank URL or a failed launch is
 * reported through the snackbar.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 在浏览器打开小德银行页面；链接为空或打开失败时用 snackbar 提示。 */
internal fun openBank(ctx: Context, scope: CoroutineScope, snackbar: SnackbarHostState, url: String) {
    if (url.isBlank()) { scope.launch { showBankLinkUnavailable(snackbar) }; return }
    try {
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        scope.launch { showBankPageFailure(snackbar) }
    }
}

/*
 * Opens the wallet's bank home URL in an external viewer when invoked. Unlike the bank-binding
 * action, a blank URL or a failed launch gives the user no feedback.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ralmevio.community.data.WalletXdPart

private class WalletBankHomeAction(
    private val xd: WalletXdPart,
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() {
            if (xd.bankHomeUrl.isNotBlank()) {
                // Failures to open the page are ignored silently.
                try {
                    // FLAG_ACTIVITY_NEW_TASK is needed whenever ctx is not an Activity.
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(xd.bankHomeUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: Exception) {
                }
            }
        }
}

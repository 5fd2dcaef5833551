/*
 * Runs the button action for a decoded scan, chosen by action.type: open a link, open a user
 * profile, or confirm a QR login. Every branch shares the resolving, result and scanning states
 * with the other scan classes. Clearing result and setting scanning to true re-arms
 * BarcodeScanHandler. Network branches set resolving first, so ScanButtonLabel shows a busy label
 * while the coroutine runs.
 */
package com.ralmevio.community.ui.scan

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.QrConfirmIn
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScanActionHandler(
    private val action: ScanAction,
    private val scope: CoroutineScope,
    private val nav: NavController,
    private val ctx: Context,
    private val resolvingState: MutableState<Boolean>,
    private val resultState: MutableState<String?>,
    private val scanningState: MutableState<Boolean>,
    private val query: String,
) : () -> Unit {
    private var resolving by resolvingState
    private var result by resultState
    private var scanning by scanningState

    override fun invoke() {
        when (action.type) {
            "url" -> {
                result = null; scanning = true
                // NEW_TASK lets the view intent start from a Context that is not an Activity, and
                // any exception from the launch is caught with the scanner already re-armed.
                try { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } catch (e: Exception) { }
            }
            "user" -> {
                // A positive userId is used directly; otherwise the user is found by searching
                // with query.
                if (action.userId > 0) {
                    // Popping before navigating replaces the scan screen with the profile instead
                    // of stacking the profile on top of it.
                    result = null; scanning = true; nav.popBackStack(); nav.navigate("user/${action.userId}")
                } else {
                    resolving = true
                    scope.launch {
                        val r = safeCall { Repo.api.searchUsers(query) }
                        if (r is ApiResult.Ok) {
                            // Prefer the exact id match, otherwise take the first hit
                            val out = r.data.find { it.id.toString() == query } ?: r.data.firstOrNull()
                            resolving = false
                            // When the search returns no users, only resolving is cleared and the
                            // result stays on screen.
                            if (out != null) {
                                result = null; scanning = true; nav.popBackStack(); nav.navigate("user/${out.id}")
                            }
                        } else if (r is ApiResult.Err) {
                            resolving = false; scanning = true
                        }
                    }
                }
            }
            "qrlogin" -> {
                resolving = true
                // On success, a toast is shown and the scan screen is closed; on error, the server
                // message is toasted and the result stays, so the button can be pressed again.
                scope.launch {
                    val r = safeCall { Repo.api.qrConfirm(QrConfirmIn(action.url)) }
                    if (r is ApiResult.Ok) {
                        resolving = false; result = null; scanning = true
                        Toast.makeText(ctx, "✅ 登录确认成功，电脑端即将进入", Toast.LENGTH_LONG).show()
                        nav.popBackStack()
                    } else if (r is ApiResult.Err) {
                        resolving = false
                        Toast.makeText(ctx, r.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            else -> { result = null; scanning = true }
        }
    }
}

/*
 * Submits a redemption code when invoked: a blank trimmed code only shows a hint. Otherwise a
 * coroutine sets busy, calls the redeem API through safeCall and reports the result, and on
 * success it clears the input and reloads through loadRedeem.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.RedeemBody
import com.ralmevio.community.data.RedeemRecord
import com.ralmevio.community.data.VipInfo
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RedeemSubmitAction(
  private val scope: CoroutineScope,
  private val codeDelegate: MutableState<String>,
  private val snackbar: SnackbarHostState,
  private val busyDelegate: MutableState<Boolean>,
  private val api: ApiService,
  private val infoDelegate: MutableState<VipInfo?>,
  private val historyDelegate: MutableState<List<RedeemRecord>>,
) : () -> Unit {
  override fun invoke() {
    val codeVal = readCode(codeDelegate).trim()
    if (codeVal.isEmpty()) {
      scope.launch { showCodeHint(snackbar) }
      return
    }
    scope.launch {
      setBusy(busyDelegate, true)
      when (val result = safeCall { api.redeem(RedeemBody(codeVal)) }) {
        is ApiResult.Ok -> {
          // showSnackbar suspends until the message closes, so the reload and the busy reset both
          // wait for it.
          snackbar.showSnackbar(result.data.detail.ifBlank { "兑换成功" })
          // The code is cleared only on success, so a rejected code stays in the field.
          setCode(codeDelegate, "")
          loadRedeem(api, infoDelegate, historyDelegate)
        }
        is ApiResult.Err -> snackbar.showSnackbar(result.message)
      }
      setBusy(busyDelegate, false)
    }
  }
}

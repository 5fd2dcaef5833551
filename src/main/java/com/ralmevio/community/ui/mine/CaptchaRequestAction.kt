/*
 * Opens the captcha dialog and loads a new question. It first clears the old input, token and
 * question, then sets loading and shows the dialog at once. After that it fetches in the given
 * scope, so the dialog appears before the request ends.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Captcha request: reset dialog state, then fetch a new captcha.
internal class CaptchaRequestAction(
  private val scope: CoroutineScope,
  private val bCaptchaInput: MutableState<String>,
  private val bCaptchaToken: MutableState<String>,
  private val bCaptchaQ: MutableState<String>,
  private val bCaptchaLoading: MutableState<Boolean>,
  private val bCaptchaShow: MutableState<Boolean>,
  private val err: MutableState<String>,
) : () -> Unit {
  override fun invoke(
    ) {
    bCaptchaInput.value = ""
    bCaptchaToken.value = ""
    bCaptchaQ.value = ""
    bCaptchaLoading.value = true
    bCaptchaShow.value = true
    // safeCall gives back an ApiResult, so both success and failure are handled in the branches
    // below.
    scope.launch {
      val r = safeCall { Repo.api.getCaptcha() }
      when (r) {
        is ApiResult.Ok -> {
          bCaptchaQ.value = r.data.question
          bCaptchaToken.value = r.data.token
        }
        is ApiResult.Err -> {
          // On failure the dialog is hidden again and the server message is added after a fixed
          // prefix in the shared error text.
          bCaptchaShow.value = false
          err.value = "获取验证题失败：" + r.message
        }
      }
      // This runs after either branch, so loading is cleared on success and on failure.
      bCaptchaLoading.value = false
    }
  }
}

/*
 * Records each captcha answer edit and blanks the shared error text, so an earlier error clears on
 * the next keystroke.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

// Captcha answer field change: record value, clear error.
internal class CaptchaInputHandler(
  private val code: MutableState<String>,
  private val err: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(
    it: String,
  ) {
    code.value = it
    err.value = ""
  }
}

/*
 * Records each edit of the new-email field and blanks the shared error text, so an old error
 * clears once typing starts.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

// New-email field change: record value, clear error.
internal class NewEmailChangeHandler(
  private val newE: MutableState<String>,
  private val err: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(
    it: String,
  ) {
    newE.value = it
    err.value = ""
  }
}

/*
 * Callback that only sets showClear to false and makes no network call.
 */
package com.ralmevio.community.ui.square

internal class HideClearAction(
    private val showClear: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    showClear.value = false
  }
}

/*
 * Closes the menu through menuOpen first, then runs the given report action, all in one click
 * handler.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

internal class MomentCardReportItem(
  private val onReport: () -> Unit,
  private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    menuOpen.value = false
    onReport()
  }
}

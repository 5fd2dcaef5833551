/*
 * Click handler that shows a menu by setting the shared menuOpen state to true.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

internal class MomentCardMenuOpen(
  private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    menuOpen.value = true
  }
}

/*
 * Click handler that hides a menu by setting the shared menuOpen state to false.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

internal class MomentCardMenuClose(
  private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    menuOpen.value = false
  }
}

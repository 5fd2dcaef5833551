/*
 * Closes the menu through menuOpen first, then runs the given delete action, all in one click
 * handler.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

internal class MomentCardDeleteItem(
  private val onDelete: () -> Unit,
  private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    menuOpen.value = false
    onDelete()
  }
}

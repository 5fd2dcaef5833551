/*
 * Click handler that flips the shared expanded flag, so successive taps alternate between true and
 * false.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

internal class MomentCardToggleExpanded(
  private val expanded: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    expanded.value = !expanded.value
  }
}

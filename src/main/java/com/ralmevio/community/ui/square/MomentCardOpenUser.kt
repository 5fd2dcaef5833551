/*
 * Click handler that forwards the moment's userId, so a moment with userId 42 calls
 * onOpenUser(42).
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.MomentOut

internal class MomentCardOpenUser(
  private val onOpenUser: (Int) -> Unit,
  private val m: MomentOut,
) : () -> Unit {
  override fun invoke() {
    onOpenUser(m.userId)
  }
}

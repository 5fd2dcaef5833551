/*
 * A function object that does nothing, used as a cancel action.
 */
package com.ralmevio.community.ui.mine

// No-op action.
internal object CaptchaCancelAction : () -> Unit {
  override fun invoke(
    ) {
  }
}

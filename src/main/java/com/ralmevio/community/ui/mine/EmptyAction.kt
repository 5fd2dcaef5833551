/*
 * A function object that does nothing, for callers that need an action.
 */
package com.ralmevio.community.ui.mine

// No-op action.
internal object EmptyAction : () -> Unit {
  override fun invoke(
    ) {
  }
}

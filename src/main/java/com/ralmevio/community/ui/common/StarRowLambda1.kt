/*
 * A no-op (Int) callback; invoking it with any value does nothing.
 */
package com.ralmevio.community.ui.common

internal object StarRowLambda1 : (Int) -> Unit {
  override fun invoke(n: Int) {
  }
}

/*
 * Captures an index so a no-argument click forwards it to onClick.
 */
package com.ralmevio.community.ui.common

internal class ShotCarouselLambda1(
  private val onClick: (Int) -> Unit,
  private val index: Int,
) : () -> Unit {
  override fun invoke() {
    onClick.invoke(index)
  }
}

/*
 * Reads items[index], so a bad index throws, then returns null.
 */
package com.ralmevio.community.ui.common

public class ShotCarouselItemType(
  private val items: List<Any?>,
) : (Int) -> Any? {
  public override fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}

/*
 * Adapts a two-argument key function to index lookup, passing items[index] alongside index.
 */
package com.ralmevio.community.ui.common

public class SimilarRowItemKey(
  private val key: (Int, Any?) -> Any,
  private val items: List<Any?>,
) : (Int) -> Any {
  public override fun invoke(index: Int): Any = key.invoke(index, items[index])
}

/*
 * A comment callback whose body ignores the given CommentOut entirely.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.CommentOut

object CommentItemLambda2 : (CommentOut) -> Unit {
  override fun invoke(comment: CommentOut) {}
}

/*
 * On click, reports the captured app's id, not its list position, to onClick.
 */
package com.ralmevio.community.ui.common

import com.ralmevio.community.data.SimilarApp

internal class SimilarRowLambda1(
  private val onClick: (Int) -> Unit,
  private val app: SimilarApp,
) : () -> Unit {
  override fun invoke() {
    onClick.invoke(app.id)
  }
}

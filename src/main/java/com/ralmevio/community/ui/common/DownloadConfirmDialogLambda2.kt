/*
 * Wraps onYunX so that invoking this object simply calls it.
 */
package com.ralmevio.community.ui.common

internal class DownloadConfirmDialogLambda2(
  private val onYunX: () -> Unit,
) : () -> Unit {
  override fun invoke() {
    onYunX.invoke()
  }
}

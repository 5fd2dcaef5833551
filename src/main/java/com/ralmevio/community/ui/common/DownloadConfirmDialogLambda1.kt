/*
 * A no-op callback object; invoking it does nothing at all.
 */
package com.ralmevio.community.ui.common

internal object DownloadConfirmDialogLambda1 : () -> Unit {
  override fun invoke() {
  }
}

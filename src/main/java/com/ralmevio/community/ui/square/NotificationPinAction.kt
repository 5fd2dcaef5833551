/*
 * Same pattern for pinning: the menu flag is set false, then onPin runs.
 */
package com.ralmevio.community.ui.square

internal class NotificationPinAction(
    private val onPin: () -> Unit,
    private val menu: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    menu.value = false
    onPin()
  }
}

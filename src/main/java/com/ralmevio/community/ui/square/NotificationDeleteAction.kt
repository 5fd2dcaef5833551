/*
 * Callback that sets the menu flag false first, then runs the supplied onDelete.
 */
package com.ralmevio.community.ui.square

internal class NotificationDeleteAction(
    private val onDelete: () -> Unit,
    private val menu: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    menu.value = false
    onDelete()
  }
}

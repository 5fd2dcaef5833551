/*
 * Composable menu label that shows the unpin text when n.isPinned is true and the pin text
 * otherwise.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralmevio.community.data.NotificationOut

internal class NotificationPinLabel(private val n: NotificationOut) :
    @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Text(if (n.isPinned) "取消置顶" else "置顶")
  }
}

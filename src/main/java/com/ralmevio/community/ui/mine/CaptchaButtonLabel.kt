/*
 * Draws the text of the code button from the shared countdown state. The label and its color
 * change with the countdown value.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

// Button label: the countdown while cooling down, else "获取验证码".
internal class CaptchaButtonLabel(
  private val cd: MutableIntState,
) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(
    buttonScope: RowScope,
  ) {
    // With cd at 5 the label reads "5s" in grey. At 0 or below it shows the fixed prompt in white.
    val s = if (cd.intValue > 0) "${cd.intValue}s" else "获取验证码"
    Text(s, color = if (cd.intValue > 0) Color(0xFF9CA3AF) else Color.White,
         fontSize = 12.sp)
  }
}

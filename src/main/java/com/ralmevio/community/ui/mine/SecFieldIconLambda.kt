/*
 * Renders a small tinted trailing icon for a field, picking the glyph from the visible flag passed
 * in at construction.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Field trailing-icon visibility toggle.
internal class SecFieldIconLambda(
  private val visible: Boolean,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // When visible is true it shows the crossed-out eye, otherwise the open eye; the null content
    // description marks the icon as decorative for accessibility.
    Icon(
      imageVector = if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
      tint = Color(0xFFB6BEC7),
    )
  }
}

/*
 * Draws the visibility icon for a password field: an open eye when showPassword is true, a
 * crossed-out eye otherwise, in a fixed grey tint.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class AuthFieldPasswordIcon(
    private val showPassword: Boolean
) {
    @Composable
    operator fun invoke() {
        // The null contentDescription marks the icon as decorative for accessibility services.
        Icon(
            imageVector = if (showPassword) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
            contentDescription = null,
            tint = Color(0xFF9AA3B5)
        )
    }
}

/*
 * Holds app-wide drawer visibility as Compose state; only show and hide change it.
 */
package com.ralmevio.community.ui.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object GlobalDrawer {
    var open by mutableStateOf(false)
        private set
    fun show() { open = true }
    fun hide() { open = false }
}

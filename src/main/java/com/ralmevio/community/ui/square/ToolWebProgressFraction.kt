/*
 * Turns the shared 0–100 load percentage into a 0–1 fraction, so 45 gives 0.45.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

internal class ToolWebProgressFraction(private val progress: MutableState<Int>) : () -> Float {
    override fun invoke(): Float = progress.value / 100f
}

/*
 * Tap handler that flips controls visibility on every tap wherever it lands: visible becomes
 * hidden and back.
 */
package com.ralmevio.community.ui.common

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class VideoPlayerControlsToggle(
    private val controlsVisibleDelegate: MutableState<Boolean>
) : Function1<Offset, Unit> {
    override fun invoke(offset: Offset) {
        controlsVisibleDelegate.value = !controlsVisibleDelegate.value
    }
}

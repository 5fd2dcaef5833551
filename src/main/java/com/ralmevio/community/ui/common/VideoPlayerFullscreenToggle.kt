/*
 * Click handler that inverts the shared fullscreen flag each time it runs.
 */
package com.ralmevio.community.ui.common

import androidx.compose.runtime.MutableState

class VideoPlayerFullscreenToggle(
    private val fullscreenDelegate: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        fullscreenDelegate.value = !fullscreenDelegate.value
    }
}

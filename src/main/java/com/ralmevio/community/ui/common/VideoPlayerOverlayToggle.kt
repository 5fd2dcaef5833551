/*
 * Overlay tap handler that discards the offset and sends the shared view and its playing, ended
 * and started states to togglePlay.
 */
package com.ralmevio.community.ui.common

import android.widget.VideoView
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class VideoPlayerOverlayToggle(
    private val vvDelegate: MutableState<VideoView?>,
    private val playingDelegate: MutableState<Boolean>,
    private val endedDelegate: MutableState<Boolean>,
    private val startedDelegate: MutableState<Boolean>
) : Function1<Offset, Unit> {
    override fun invoke(offset: Offset) {
        // The states are passed as MutableState holders, not values, so togglePlay works on the
        // same shared state.
        togglePlay(vvDelegate, playingDelegate, endedDelegate, startedDelegate)
    }
}

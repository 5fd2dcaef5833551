/*
 * Tap handler that ignores the tap offset and passes the shared player view and its playing, ended
 * and started states to togglePlay.
 */
package com.ralmevio.community.ui.common

import android.widget.VideoView
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class VideoPlayerGestureToggle(
    private val vvDelegate: MutableState<VideoView?>,
    private val playingDelegate: MutableState<Boolean>,
    private val endedDelegate: MutableState<Boolean>,
    private val startedDelegate: MutableState<Boolean>
) : Function1<Offset, Unit> {
    override fun invoke(offset: Offset) {
        // Makes the same togglePlay call as the overlay tap and the play button, so all three
        // inputs act alike.
        togglePlay(vvDelegate, playingDelegate, endedDelegate, startedDelegate)
    }
}

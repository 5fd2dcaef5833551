/*
 * Play-button click handler that forwards the shared player view and its three playback flags to
 * togglePlay.
 */
package com.ralmevio.community.ui.common

import android.widget.VideoView
import androidx.compose.runtime.MutableState

class VideoPlayerPlayButtonClick(
    private val vvDelegate: MutableState<VideoView?>,
    private val playingDelegate: MutableState<Boolean>,
    private val endedDelegate: MutableState<Boolean>,
    private val startedDelegate: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // The arguments match the two tap handlers, so all of them toggle the same player.
        togglePlay(vvDelegate, playingDelegate, endedDelegate, startedDelegate)
    }
}

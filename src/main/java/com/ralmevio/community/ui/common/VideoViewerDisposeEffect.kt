/*
 * Cleanup for a disposable effect: on dispose, it stops whichever VideoView the shared state holds
 * at that moment.
 */
package com.ralmevio.community.ui.common

import android.widget.VideoView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class VideoViewerDisposeEffect(
    private val vvDelegate: MutableState<VideoView?>
) : DisposableEffectResult {
    /**
     * A null view is skipped, and runCatching keeps a stopPlayback exception from escaping
     * dispose.
     */
    override fun dispose() { runCatching { vvDelegate.value?.stopPlayback() } }
}

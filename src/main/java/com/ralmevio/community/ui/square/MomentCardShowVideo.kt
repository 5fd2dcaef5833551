/*
 * Click handler that only turns the shared showVideo flag on and never turns it off.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

internal class MomentCardShowVideo(
  private val showVideo: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    showVideo.value = true
  }
}

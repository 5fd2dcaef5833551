/*
 * Image tap handler that puts the moment's image list into shared viewer state and records the
 * tapped position.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.MomentOut

internal class MomentCardOpenViewer(
  private val m: MomentOut,
  private val viewerImages: MutableState<List<String>>,
  private val viewerIndex: MutableIntState,
) : (Int) -> Unit {
  override fun invoke(index: Int) {
    viewerImages.value = m.images
    // Tapping the third image passes 2, so the viewer state points at m.images[2].
    viewerIndex.intValue = index
  }
}

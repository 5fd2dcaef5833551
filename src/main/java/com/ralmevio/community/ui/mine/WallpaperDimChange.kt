/*
 * Callback for changes to the wallpaper dim level. It updates the local state, saves the value for
 * this uid, then calls WallpaperState.bump.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.Wallpaper
import com.ralmevio.community.ui.common.WallpaperState

private class WallpaperDimChange(
	private val ctx: Context,
	private val uid: String,
	private val dim: MutableState<Float>,
) : (Float) -> Unit {
	override fun invoke(f: Float) {
		dim.value = f
		Wallpaper.setDim(ctx, uid, f)
		WallpaperState.bump()
	}
}

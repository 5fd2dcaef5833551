/*
 * Closes the clear confirmation and leaves the saved wallpaper unchanged.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

private class WallpaperDismissClear(
	private val confirmClear: MutableState<Boolean>,
) : () -> Unit {
	override fun invoke() {
		confirmClear.value = false
	}
}

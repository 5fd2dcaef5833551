/*
 * Opens the clear-wallpaper confirmation by setting the shared confirmClear flag.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

private class WallpaperOpenClearConfirm(
	private val confirmClear: MutableState<Boolean>,
) : () -> Unit {
	override fun invoke() {
		confirmClear.value = true
	}
}

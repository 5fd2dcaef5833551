/*
 * Confirm action for clearing the wallpaper. It removes this uid's saved wallpaper, calls
 * WallpaperState.bump, closes the confirmation by resetting confirmClear, and shows a success
 * toast.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.Wallpaper
import com.ralmevio.community.ui.common.QfToast
import com.ralmevio.community.ui.common.WallpaperState

private class WallpaperConfirmClear(
	private val ctx: Context,
	private val uid: String,
	private val confirmClear: MutableState<Boolean>,
) : () -> Unit {
	override fun invoke() {
		Wallpaper.clear(ctx, uid)
		WallpaperState.bump()
		confirmClear.value = false
		QfToast.ok("已恢复默认背景")
	}
}

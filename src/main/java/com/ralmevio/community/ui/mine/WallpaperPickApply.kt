/*
 * Applies a picked image as this uid's wallpaper. It sets busy, runs Wallpaper.save on the IO
 * dispatcher, then clears busy. If saving succeeded, it calls WallpaperState.bump and shows a
 * success toast. Otherwise it shows a failure toast that includes the uri.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.Wallpaper
import com.ralmevio.community.ui.common.QfToast
import com.ralmevio.community.ui.common.WallpaperState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun wallpaperPickApply(
	uri: Uri,
	busy: MutableState<Boolean>,
	ctx: Context,
	uid: String,
) {
	busy.value = true
	val ok = withContext(Dispatchers.IO) {
		Wallpaper.save(ctx, uid, uri)
	}
	busy.value = false
	if (ok) {
		WallpaperState.bump()
		QfToast.ok("背景设置成功")
	} else {
		QfToast.fail("背景设置失败", "图片解码或写入失败 uri=$uri")
	}
}

/*
 * App-wide counter that composables can read to notice wallpaper changes; only bump can change it.
 */
package com.ralmevio.community.ui.common

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.google.gson.Gson
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.UserOut
import com.ralmevio.community.data.Wallpaper

// 全局壁纸状态管理对象，使用单例模式
object WallpaperState {
    // 私有的可变状态变量，用于存储壁纸版本号
    // 初始值为0，每次调用bump()方法时会递增
    private val versionState = mutableStateOf(0)
    
    // 公开的壁纸版本号（只读）
    // 通过getter获取当前版本号，用于监听壁纸变化
    var version: Int
        get() = versionState.value  // 获取当前版本号
        private set(value) {
            versionState.value = value  // 设置新版本号
        }
    
    // 递增版本号的方法
    // 当壁纸发生变化时，调用此方法递增版本号
    fun bump() {
        // Writes through the private setter into versionState, so each call (0 to 1, then 2) gives
        // a new value that notifies Compose readers of version.
        version = version + 1
    }
}

/** 当前登录用户 uid（壁纸按 uid 存）；未登录为空串 */
fun currentUid(): String = RalmevioApp.store.currentUserJson
    ?.let { runCatching { Gson().fromJson(it, UserOut::class.java)?.id?.toString() }.getOrNull() } ?: ""

/** 是否设置了个人壁纸（随 WallpaperState.version 刷新） */
@Composable
private fun hasWallpaper(): Boolean {
    val ctx = LocalContext.current
    val v = WallpaperState.version
    return remember(v) { Wallpaper.has(ctx, currentUid()) }
}

/** 卡片/页面底色：有壁纸时半透明，让壁纸透出来 */
@Composable
fun wpCardBg(): Color = if (hasWallpaper()) Color.White.copy(alpha = 0.82f) else Color.White

/** 主文字色 */
@Composable
fun wpText1(): Color = QfSpec.TEXT_PRIMARY

/** 浅底（标签/胶囊） */
@Composable
fun wpBgSoft(): Color = if (hasWallpaper()) QfSpec.CHIP_BG.copy(alpha = 0.7f) else QfSpec.CHIP_BG

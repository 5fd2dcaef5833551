/*
 * App-wide counter that composables can read to notice wallpaper changes; only bump can change it.
 */
package com.ralmevio.community.ui.common

import androidx.compose.runtime.mutableStateOf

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

package com.ralmevio.community.ui.scan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import androidx.compose.material3.Text

/** 扫描界面按钮内容的 Composable 单例. */
object ScanScreenSingletons {
    /** 授予权限按钮. */
    internal val `lambda-1`: @Composable (RowScope.() -> Unit) = { Text("授予权限") }

    /** 返回按钮. */
    internal val `lambda-2`: @Composable (RowScope.() -> Unit) = { Text("返回", color = Color.White.copy(alpha = 0.6f)) }

    /** 重新扫描按钮. */
    internal val `lambda-3`: @Composable (RowScope.() -> Unit) = { Text("重新扫描") }
}

package com.ralmevio.community.ui.legal

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

/**
 * LegalScreen.kt 中不捕获外部变量的 composable lambda 单例.
 *
 * Compose runtime 把同一份 lambda 实例缓存复用, 避免每次重组都 new 一份新闭包导致
 * 后续的跳过检测失效.
 */
internal object `ComposableSingletons$LegalScreenKt` {
    // LegalScreen 返回按钮图标 (常量级, 无外部依赖).
    val `lambda-1`: @Composable () -> Unit =
        composableLambdaInstance(34579335, false) @Composable {
            // The icon captures no outer state, so the one cached lambda instance can be reused on
            // every recomposition; the white tint and fixed "返回" description are constants,
            // keeping it capture-free.
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = "返回",
                tint = Color.White,
            )
        } as @Composable () -> Unit
}

/*
 * Draws a per-kind placeholder in two forms. KindPlaceholder paints a fixed-size rounded tile with
 * a two-colour gradient and a centred symbol. KindPlaceholderFill draws only the symbol, sized as
 * a fraction of whatever box the caller gives it. Both map each PhKind to the same symbol and the
 * same ink colour at 0.85 alpha, so a change to one mapping must be mirrored in the other. None of
 * the four when expressions has an else branch, so a new PhKind needs a branch in each of them.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * 类型占位图形：size×size 圆角渐变方块 + 居中符号，按类型区分 ——
 * 应用=应用网格 / 资源=文件夹 / 工具=扳手 / 频道与板块=标签（各类渐变与符号色不同）。
 * 注入 `corner` 供场景微调圆角。需铺满父容器时用 `KindPlaceholderFill`。
 */
@Composable
fun KindPlaceholder(kind: PhKind, size: Dp, corner: Dp = size * 0.28f, modifier: Modifier = Modifier) {
    // The default corner is 0.28 of size, so a 40dp tile gets about 11.2dp corners.
    val icon = when (kind) {
        PhKind.APP -> Icons.Filled.Apps
        PhKind.RESOURCE -> Icons.Filled.FolderOpen
        PhKind.TOOL -> Icons.Filled.Build
        PhKind.CHANNEL, PhKind.CATEGORY -> Icons.Filled.Tag  // 顶级板块与频道共用标签符号
    }
    // 渐变起止色 + 符号色。
    val (g0, g1, ink) = when (kind) {
        PhKind.APP -> Triple(Color(0xFFE8E4FD), Color(0xFFF3EFFF), Color(0xFF3CC9A4))
        PhKind.RESOURCE -> Triple(Color(0xFFE1F0FE), Color(0xFFEFF7FF), Color(0xFF4A90D9))
        PhKind.TOOL -> Triple(Color(0xFFFFF0E2), Color(0xFFFFF7EE), Color(0xFFE08840)) // 暖橙
        PhKind.CHANNEL -> Triple(Color(0xFFE2F6EC), Color(0xFFF0FBF5), Color(0xFF35A06A))
        PhKind.CATEGORY -> Triple(Color(0xFFEDEFF2), Color(0xFFF6F8FA), Color(0xFF8A939D)) // 冷灰
    }
    // Clip comes before background so the gradient is confined to the rounded shape; swapping them
    // would paint square corners. The default linearGradient runs from top-left to bottom-right.
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(corner))
            .background(Brush.linearGradient(listOf(g0, g1))),
        contentAlignment = Alignment.Center,
    ) {
        // The symbol is 0.46 of the tile, so a 40dp tile holds an 18.4dp icon. A null content
        // description gives the icon no accessibility label of its own.
        Icon(icon, null, modifier = Modifier.size(size * 0.46f), tint = ink.copy(alpha = 0.85f))
    }
}

/** 铺满父容器版：占位图标按 `iconRatio` 铺满父容器（不含渐变底），外观由外层容器提供，
 *  适合无法传固定 dp 的尺寸。`tintOverride` 可覆盖符号色。 */
@Composable
fun KindPlaceholderFill(kind: PhKind, iconRatio: Float = 0.46f, tintOverride: Color? = null) {
    val icon = when (kind) {
        PhKind.APP -> Icons.Filled.Apps
        PhKind.RESOURCE -> Icons.Filled.FolderOpen
        PhKind.TOOL -> Icons.Filled.Build
        PhKind.CHANNEL, PhKind.CATEGORY -> Icons.Filled.Tag  // 顶级板块与频道共用标签符号
    }
    // 与 KindPlaceholder 相同的符号色；底色由外层提供。
    val ink = when (kind) {
        PhKind.APP -> Color(0xFF3CC9A4)
        PhKind.RESOURCE -> Color(0xFF4A90D9)
        PhKind.TOOL -> Color(0xFFE08840)
        PhKind.CHANNEL -> Color(0xFF35A06A)
        PhKind.CATEGORY -> Color(0xFF8A939D)
    }
    // fillMaxSize(iconRatio) takes that fraction of the parent's maximum size, so 0.46 in a 100dp
    // box gives 46dp. A tintOverride replaces the ink entirely, including its alpha.
    Icon(
        icon,
        null,
        modifier = Modifier.fillMaxSize(iconRatio),
        tint = tintOverride ?: ink.copy(alpha = 0.85f),
    )
}

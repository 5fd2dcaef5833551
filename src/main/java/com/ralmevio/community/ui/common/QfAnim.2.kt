/*
 * Provides Compose modifiers for a staggered list entry, press feedback and a two-layer card
 * shadow. rememberQfEnter produces a progress value from 0 to 1 after a delay based on the index,
 * and qfEnterApply turns that progress into a vertical offset, a scale and an alpha.
 * qfEnterModifier chains the two together. qfPressModifier reads the pressed state from the
 * caller's interaction source and animates scale and alpha with matching timing.
 */
package com.ralmevio.community.ui.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

// ════════════════════════════════════════════════════════════════
// 交互动效原语 Compose 移植
// 列表入场 / 缩放淡入 / 按压反馈
// ════════════════════════════════════════════════════════════════

/**
 * 列表项按索引错峰的入场进度（0f→1f），供 graphicsLayer 复用。
 * index 封顶 12（>12 项的后续项不再继续加剧延迟）。
 *
 * [key] 与 index 一起用作 remember/LaunchedEffect 的 key：任一变化时状态重置为 false，
 * 延迟 index×56ms 后设为 true，重新播放一次入场动画。
 */
@androidx.compose.runtime.Composable
fun rememberQfEnter(index: Int, key: Any? = Unit): Float {
    // Each index adds 56 ms of delay, capped at index 12. Index 3 waits 168 ms, while index 20
    // waits 672 ms, the same as index 12.
    val delayMs = (index.coerceAtMost(12)) * 56
    val playNow = androidx.compose.runtime.remember(key, index) { mutableStateOf(false) }
    androidx.compose.runtime.LaunchedEffect(key, index) {
        // Setting the flag back to false each time the effect reruns means the float animates up
        // from 0 again once the delay ends.
        playNow.value = false
        kotlinx.coroutines.delay(delayMs.toLong())
        playNow.value = true
    }
    // The stagger comes only from the effect's delay. The 560 ms tween starts as soon as playNow
    // becomes true.
    return animateFloatAsState(
        targetValue = if (playNow.value) 1f else 0f,
        animationSpec = tween(durationMillis = 560, delayMillis = 0, easing = QfEase.ENTER_INTERP),
        label = "qfEnter",
    ).value
}

/** 把入场进度 p（0f→1f）应用到 modifier：轻位移(46→0) + 轻缩放(0.9→1) + 淡入，translationY 按 density 换算成像素。 */
fun Modifier.qfEnterApply(p: Float): Modifier {
    // When progress is essentially complete, the modifier is returned unchanged, with no layer or
    // alpha added.
    if (p >= 0.999f) return this
    // At p = 0.5, dy is 23 (scaled to pixels by density below) and the scale is 0.95.
    val dy = (1f - p) * 46f
    val s = 0.9f + (1f - 0.9f) * p
    return this.graphicsLayer {
        translationY = dy * density
        scaleX = s
        scaleY = s
    }.alpha(p)
}

/** 列表项入场（缩放淡入）：纯视觉 graphicsLayer 变换，不触发布局，安全挂卡片根节点上复用。 */
@androidx.compose.runtime.Composable
fun qfEnterModifier(index: Int, key: Any? = Unit): Modifier = Modifier.qfEnterApply(rememberQfEnter(index, key))

/** 按压反馈：按下瞬时缩到 0.88 + alpha 0.72（松手短窗微过冲回弹）。 */
@androidx.compose.runtime.Composable
fun qfPressModifier(interactionSource: MutableInteractionSource): Modifier {
    val pressed by interactionSource.collectIsPressedAsState()
    // A press shrinks the item over 130 ms on the standard curve. Release returns it over 300 ms
    // on OVERSHOOT, which can carry the scale briefly past 1.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.88f else 1f,
        animationSpec = tween(durationMillis = if (pressed) 130 else 300, easing = if (pressed) QfEase.STANDARD else QfEase.OVERSHOOT),
        label = "qfPressScale",
    )
    // Alpha uses the same durations and curves as scale, so the fade and the shrink move together.
    val pressAlpha by animateFloatAsState(
        targetValue = if (pressed) 0.72f else 1f,
        animationSpec = tween(durationMillis = if (pressed) 130 else 300, easing = if (pressed) QfEase.STANDARD else QfEase.OVERSHOOT),
        label = "qfPressAlpha",
    )
    // Built from a fresh Modifier rather than a receiver, so callers chain it onto their own
    // modifier.
    return Modifier.graphicsLayer { scaleX = scale; scaleY = scale; alpha = pressAlpha }
}

/**
 * 卡片双层悬浮阴影，作用于 shape=RoundedCornerShape(cornerRadius)（默认 13）。
 * Compose .shadow(clip=false) 默认跟随 shape 轮廓，直接传 RoundedCornerShape 即可贴住不同圆角卡片。
 */
fun Modifier.qfCardShadow(cornerRadius: Int = 13): Modifier {
    // Both shadow layers share this shape, so they follow the same corner radius.
    val shape = RoundedCornerShape(cornerRadius.dp)
    // 第一层 2dp，颜色 0x1F000000（透明度 ≈ 12%）；第二层 6dp，颜色 0x0F000000（透明度 ≈ 5.9%）。
    return this
        .shadow(elevation = 2.dp, shape = shape, clip = false,
            ambientColor = androidx.compose.ui.graphics.Color(0x1F000000),
            spotColor = androidx.compose.ui.graphics.Color(0x1F000000))
        .shadow(elevation = 6.dp, shape = shape, clip = false,
            ambientColor = androidx.compose.ui.graphics.Color(0x0F000000),
            spotColor = androidx.compose.ui.graphics.Color(0x0F000000))
}

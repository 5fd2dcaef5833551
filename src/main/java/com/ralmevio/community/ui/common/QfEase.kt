package com.ralmevio.community.ui.common

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

/** 缓动曲线（贝塞尔）。 */
object QfEase {
    /** 标准曲线（与系统 FastOutSlowIn cubic-bezier(.4,0,.2,1) 不同弧度）。 */
    val STANDARD: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
    /** 入场（打开）：快出慢落。 */
    val ENTER: Easing = CubicBezierEasing(0.05f, 0.7f, 0.1f, 1f)
    /** 退出（关闭）：慢转快收。 */
    val EXIT: Easing = CubicBezierEasing(0.3f, 0f, 0.8f, 0.15f)
    /** 软入软出。 */
    val SOFT: Easing = CubicBezierEasing(0.25f, 0.1f, 0.25f, 1f)
    /** 弹簧过冲（允许略过 1.0 再回正）。 */
    val OVERSHOOT: Easing = CubicBezierEasing(0.34f, 1.4f, 0.64f, 1f)
    /** 更强的弹簧过冲。 */
    val BOUNCE: Easing = CubicBezierEasing(0.34f, 1.56f, 0.64f, 1f)
    /** 书写渐现：快出慢落的标准曲线。 */
    val PEN: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
    /** 列表入场缩放淡入（rememberQfEnter 使用）。 */
    val ENTER_INTERP: Easing = CubicBezierEasing(0.22f, 0.61f, 0.36f, 1f)
}

/*
 * Adds a modifier that opens the global drawer when a touch starting at the left screen edge is
 * dragged far enough to the right. Each gesture adds up its drag movement and decides its
 * direction once, after 12px of travel. Vertical gestures are left alone for other handlers.
 * Horizontal ones are consumed, and they call GlobalDrawer.show once the threshold is passed. A
 * no-op composable with a matching name sits beside it.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * 在屏幕**左边缘**（x ≤ [edgeDp]）按下后向右滑动超过 [thresholdDp]，打开抽屉。
 *
 * 检测用 raw [pointerInput] + [drag] 循环。
 */
fun Modifier.edgeSwipeToOpenDrawer(
    enabled: Boolean = true,
    edgeDp: Int = 28,
    thresholdDp: Int = 56,
): Modifier = composed {
    // When disabled, the modifier returns unchanged, so no pointer handling is installed at all.
    if (!enabled) return@composed this
    val density = LocalDensity.current
    val edgePx = with(density) { edgeDp.dp.toPx() }
    val thresholdPx = with(density) { thresholdDp.dp.toPx() }
    // These keys restart the detector when the flag or the pixel values change, for example after
    // a density change.
    pointerInput(enabled, edgePx, thresholdPx) {
        awaitEachGesture {
            // With requireUnconsumed set to false, a press already consumed by a child can still
            // start the edge check.
            val down = awaitFirstDown(requireUnconsumed = false)
            if (down.position.x > edgePx) return@awaitEachGesture // 不在左边缘，放掉
            var totalX = 0f
            var totalY = 0f
            var giveUp = false // 竖向主导 → 放弃整个手势（不再消耗，由其他 handler 处理）
            var decided = false
            var opened = false
            // Once opened, later events are only consumed, and once given up, they are left
            // untouched until the pointer lifts.
            drag(down.id) { change ->
                if (opened) { change.consume(); return@drag }
                if (giveUp) return@drag
                totalX += change.positionChange().x
                totalY += change.positionChange().y
                // 方向判定前先累积一小段位移（任一方向 ≥ 12px），避免第一帧 totalX≈0≤totalY 误判竖向
                if (!decided) {
                    if (abs(totalX) < 12f && abs(totalY) < 12f) return@drag
                    // For example, movement adding up to (5, 13) passes 12 vertically with y
                    // larger, so the gesture is given up.
                    if (abs(totalY) > abs(totalX)) { giveUp = true; return@drag }
                    decided = true
                }
                change.consume()
                // With the default 56dp at density 2, totalX must exceed 112px and also be larger
                // than the vertical travel.
                if (totalX > thresholdPx && totalX > abs(totalY)) {
                    opened = true
                    // Because opened stays true, show is called at most once per gesture.
                    GlobalDrawer.show()
                }
            }
        }
    }
}

/** 占位 Composable，不做任何事。 */
@Composable
fun EdgeSwipeToOpenDrawer(@Suppress("UNUSED_PARAMETER") enabled: Boolean = true) = Unit

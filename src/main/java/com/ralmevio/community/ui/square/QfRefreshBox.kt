/*
 * Turns pulls past the top of a scrolling list into a damped pull distance that blurs the content
 * more and more, and fires a refresh when the user lets go far enough. A nested scroll connection
 * feeds scroll deltas into one Animatable pull value, in pixels. A LaunchedEffect keyed on
 * refreshing moves that value to the trigger point or back to zero. Each recomposition reads pull
 * to set the blur radius on the content layer and to draw an unblurred ring indicator above it.
 */
package com.ralmevio.community.ui.square

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlin.math.exp
import kotlin.math.ln
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 跟随模糊下拉刷新:列表内容随下拉渐进模糊,下拉超过阈值松手即触发刷新。
//
// 实现要点:
//  1. nestedScroll 接住列表已到顶后继续下拉的滚动量,转成阻尼后的下拉量。
//  2. 模糊度 = 下拉位移 → px → dp →
//     Modifier.blur(dp) 作用在内容层;刷新指示器在外层画、不糊。
//  3. 松手越过阈值:下拉量动画到阈值,同时触发 onRefresh;
//     未越过阈值:下拉量弹回 0。
//  4. 刷新期间内容维持满模糊,refreshing 变为 false 后稍等片刻平滑复位。

/** 下拉越过此距离松手即触发刷新,刷新中下拉量停在此处,dp */
private const val TRIGGER_DP = 56f
/** 阻尼曲线 y = bounce·ln(x/bounce+1) 的系数,dp */
private const val BOUNCE_DP = 40f
/** 下拉量的上限,dp */
private const val MAX_DP = 90f
/** 内容完全模糊时的最大半径,dp */
private const val MAX_BLUR_DP = 6f
/** 刷新指示器(转圈环)距顶部的位置,dp */
private const val INDICATOR_TOP_DP = 88f
private const val RING_DP = 26f
private const val STROKE_DP = 3f
private val RING_MAIN = Color(0xFF3CC9A4)   // 环主色
private val RING_TRACK = Color(0x33FFFFFF)  // 环底色
private const val SPIN_MS = 900
private const val SAFETY_TIMEOUT_MS = 8000L

@Composable
fun QfRefreshBox(
    refreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    /** 下拉时内容是否跟随渐进模糊 */
    blurWhenPulling: Boolean = true,
    onStop: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    val triggerPx = with(density) { TRIGGER_DP.dp.toPx() }
    val bouncePx = with(density) { BOUNCE_DP.dp.toPx() }
    val indicatorTopPx = with(density) { INDICATOR_TOP_DP.dp.toPx() }
    val maxBlurPx = with(density) { MAX_BLUR_DP.dp.toPx() }
    // Holds MAX_DP in pixels and caps the damped pull in onPostScroll.
    val maxDp = with(density) { MAX_DP.dp.toPx() }
    // The only pull state, in pixels, shared by the effect, the connection and the drawing code.
    // Reading it during composition makes every snap or animation frame recompose the blur and the
    // ring.
    val pull = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // The connection is remembered once, so it reads refreshing and onRefresh through these
    // updated states to always see the latest values.
    val currentRefreshing by rememberUpdatedState(refreshing)
    val currentOnRefresh by rememberUpdatedState(onRefresh)

    // 刷新开始:下拉量不足阈值就补到阈值;刷新结束:稍等后弹回 0
    LaunchedEffect(refreshing) {
        if (refreshing) {
            if (pull.value < triggerPx) pull.animateTo(triggerPx, tween(150))
            return@LaunchedEffect
        }
        // If pull is already at zero, there is nothing to reset.
        if (!(pull.value > 0f)) return@LaunchedEffect
        delay(120)
        pull.animateTo(0f, tween(240))
    }

    // Grows by log, so each extra pixel adds less. With bouncePx = 40, damp(10) = 40·ln(1.25) ≈
    // 8.9. onPostScroll turns the damped pull back into the raw distance (undamp) before adding the
    // new delta, so a second 10px step gives damp(20) ≈ 16.2.
    fun damp(x: Float): Float =
        if (x <= 0f) 0f else bouncePx * ln(x / bouncePx + 1f)
    fun undamp(y: Float): Float = bouncePx * (exp(y / bouncePx) - 1f)

    // 触发:下拉量动画到阈值,然后调用 onRefresh
    fun fire() = scope.launch {
        pull.animateTo(triggerPx, tween(150))
        currentOnRefresh()
    }

    // 松手:越过阈值且未在刷新 → 触发;未越过阈值 → 弹回 0;刷新中不动
    fun settle() = scope.launch {
        val v = pull.value
        // While a refresh is running, pull stays where it is; the refreshing effect owns it.
        if (v >= triggerPx && !currentRefreshing) fire()
        else if (!currentRefreshing) pull.animateTo(0f, tween(260))
    }

    // 连接对象跨重组保持同一实例
    val nestedScrollConnection = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // 已下拉时再上滑,先收回下拉量,再交给列表滚动
                if (available.y < 0f && pull.value > 0f) {
                    // Takes back at most the current pull. With pull 30 and available.y −50,
                    // consume is −30, pull goes to 0 and the list scrolls the remaining −20.
                    val consume = if (pull.value + available.y >= 0f) available.y else -pull.value
                    // snapTo suspends and these callbacks don't, so the update is launched and
                    // lands after this call returns.
                    scope.launch { pull.snapTo((pull.value + consume).coerceAtLeast(0f)) }
                    return Offset(0f, consume)
                }
                return Offset.Zero
            }

            override fun onPostScroll(
                consumed: Offset, available: Offset, source: NestedScrollSource,
            ): Offset {
                // 列表到顶后继续下拉的滚动量 → 跟随下拉,模糊随位移渐进
                // Only the finger's drag pulls: a fling's leftover would keep re-snapping pull and
                // cancel the release's animation to the trigger point before onRefresh.
                if (available.y > 0f && source == NestedScrollSource.UserInput) {
                    // Uses the raw distance of the pull before this event's snap has run, plus
                    // the raw delta, then damps and caps the sum.
                    val target = (undamp(pull.value) + available.y).let { pendingY ->
                        damp(pendingY).coerceAtMost(maxDp)
                    }
                    scope.launch { pull.snapTo(target) }
                    // Claims the whole delta even when the cap holds pull still, so no outer
                    // parent receives it.
                    return Offset(0f, available.y)
                }
                return Offset.Zero
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                // Starts settle without waiting for it and consumes no velocity, so the list still
                // gets the full fling.
                if (pull.value > 0f) settle()
                return Velocity.Zero
            }
        }
    }

    Box(modifier.fillMaxSize().nestedScroll(nestedScrollConnection)) {
        // 模糊随下拉进度渐进,刷新中内容固定满模糊
        val progress = (pull.value / triggerPx).coerceIn(0f, 1f)
        // With pull at half the threshold and no refresh, progress is 0.5 and the blur is 3dp;
        // during a refresh it is always the full 6dp.
        val effectiveProgress = if (refreshing) 1f else progress
        val blurDp = if (blurWhenPulling) with(density) { (effectiveProgress * maxBlurPx).toDp() } else 0.dp
        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(if (blurDp > 0.3.dp) Modifier.blur(blurDp) else Modifier)
        ) {
            content()
        }

        // This threshold is in pixels, not dp.
        if (pull.value > 4f) { // 下拉量超过 4px 才显示指示器
            val indicatorProgress = (pull.value / triggerPx).coerceIn(0f, 1f)
            val fromP = with(density) {
                // The ring slides down 14dp as progress goes from 0 to 1 and reaches
                // INDICATOR_TOP_DP at the threshold; at progress 0.5 it sits 7dp higher.
                val sy = indicatorTopPx - (1f - indicatorProgress) * 14.dp.toPx()
                sy.toDp()
            }
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = fromP)
                    .size(RING_DP.dp),
                contentAlignment = Alignment.Center
            ) {
                if (refreshing) {
                    // 刷新中:不定进度转圈
                    CircularProgressIndicator(
                        modifier = Modifier.size(RING_DP.dp),
                        color = RING_MAIN,
                        strokeWidth = 3.dp,
                        trackColor = RING_TRACK
                    )
                } else {
                    // 未刷新:环进度跟随下拉,从正上方开始
                    Canvas(Modifier.size(RING_DP.dp)) {
                        val stroke = STROKE_DP.dp.toPx()
                        // Insets the radius by half the stroke so the stroke stays inside the
                        // canvas: (26dp − 3dp) / 2 = 11.5dp.
                        val r = (size.minDimension - stroke) / 2f
                        val tl = Offset((size.width - 2 * r) / 2f, (size.height - 2 * r) / 2f)
                        // 底环 + 进度段
                        drawArc(color = RING_TRACK, startAngle = 0f, sweepAngle = 360f, useCenter = false,
                            topLeft = tl, size = Size(2 * r, 2 * r), style = Stroke(stroke, cap = StrokeCap.Round))
                        // Starts at −90°, the top, and sweeps clockwise; progress 0.25 draws a 90°
                        // arc.
                        drawArc(color = RING_MAIN, startAngle = -90f, sweepAngle = 360f * indicatorProgress, useCenter = false,
                            topLeft = tl, size = Size(2 * r, 2 * r), style = Stroke(stroke, cap = StrokeCap.Round))
                    }
                }
            }
        }
    }
}

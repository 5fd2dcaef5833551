package com.ralmevio.community.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * 微动效常量。
 */
object QfMotion {
    /** 骨架 shimmer 周期 */
    const val SHIMMER_MS = 1200
    /** 数字滚动 */
    const val COUNTER_MS = 700
    /** POP 弹跳 */
    const val POP_MS = 420
}

/*
 * Reusable Compose motion pieces, each keeping its own animation state through remember plus
 * either an infinite transition or a LaunchedEffect-driven Animatable, and replaying when its key
 * arguments change. Easing curves come from QfEase. QfLoadingView combines the same techniques:
 * two endless pulses, three phase-shifted keyframe loops for the dots, and optionally three
 * QfShimmerBox bars. qfPopIn and qfAnimatedCount return values that must be read on every
 * recomposition to stay animated.
 */
/**
 * 通用动效组件：骨架闪光、错峰弹入、分隔线生长、数字翻滚、内联页面加载。
 * 缓动曲线读取 QfEase。
 */

// ───────────────────────── 骨架闪光 ─────────────────────────

/** 圆角占位条，渐变高光从左向右循环扫过。 */
@Composable
fun QfShimmerBox(
    modifier: Modifier = Modifier,
    corner: Int = 10,
    base: Color = Color(0xFFEDEFF2),
    highlight: Color = Color(0xFFF7F8FA),
) {
    // One infinite transition moves progress from 0 to 1 every 1200 ms linearly, restarting rather
    // than reversing so the sweep always runs left to right.
    val transition = rememberInfiniteTransition(label = "shimmer")
    val progress by transition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1200, easing = LinearEasing), RepeatMode.Restart),
        label = "shimmerP",
    )
    // The gradient runs diagonally (y 0 to 400 px) and its start x slides from -600 to 1200 px as
    // progress goes 0→1, so the band enters from beyond the left edge; at progress 0.5 it spans x
    // 300 to 700.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(corner.dp))
            .background(
                Brush.linearGradient(
                    colors = listOf(base, highlight, base),
                    start = Offset(progress * 1800f - 600f, 0f),
                    end = Offset(progress * 1800f - 200f, 400f),
                )
            )
    )
}

// ───────────────────────── 入场：stagger（错峰） ─────────────────────────

/** 错峰弹入：stagger 越大延迟越长（封顶 8 级），key 或 stagger 变化时重新播放缩放 + 淡入。 */
@Composable
fun qfPopIn(stagger: Int = 0, key: Any = Unit): Modifier {
    // Each stagger step adds 40 ms, capped at step 8: stagger 3 waits 120 ms, stagger 20 waits 320
    // ms.
    val delayMs = stagger.coerceAtMost(8) * 40L
    // Keyed on key and stagger so a change rebuilds the flag as false before the effect runs.
    var go by remember(key, stagger) { mutableStateOf(false) }
    // Resetting to false and flipping back after the delay makes both animations below replay from
    // their start targets.
    LaunchedEffect(key, stagger) {
        go = false
        delay(delayMs)
        go = true
    }
    // Scale goes from 0.88 to 1 over 420 ms using QfEase.OVERSHOOT.
    val s by androidx.compose.runtime.key(key, stagger) {
        animateFloatAsState(
            targetValue = if (go) 1f else 0.88f,
            animationSpec = tween(420, easing = QfEase.OVERSHOOT),
            label = "qfPopScale",
        )
    }
    // Alpha fades 0→1 over the same 420 ms, so scale and fade finish together.
    val a by androidx.compose.runtime.key(key, stagger) {
        animateFloatAsState(
            targetValue = if (go) 1f else 0f,
            animationSpec = tween(420, easing = QfEase.ENTER_INTERP),
            label = "qfPopAlpha",
        )
    }
    // The values are read inside the graphicsLayer block, so each frame only updates the layer,
    // not the caller's layout.
    return Modifier.graphicsLayer {
        scaleX = s
        scaleY = s
        alpha = a
    }
}

// ───────────────────────── 分隔线生长 ─────────────────────────

/** 分隔线宽度从 0 生长到满宽，trigger 变化时重新播放。 */
@Composable
fun QfGrowDivider(
    modifier: Modifier = Modifier,
    color: Color = Color(0x14000000),
    height: Int = 1,
    trigger: Any = Unit,
) {
    // Not keyed, so the Animatable survives recomposition and only a trigger change restarts
    // growth.
    val grow = remember { Animatable(0f) }
    LaunchedEffect(trigger) {
        // Snapping to 0 makes each trigger change replay from empty; the previous effect is
        // cancelled when trigger changes, even mid-growth.
        grow.snapTo(0f)
        grow.animateTo(1f, tween(520, easing = QfEase.SOFT))
    }
    // fillMaxWidth takes the animated fraction, so width follows grow.value from 0 to full.
    Box(
        modifier = modifier
            .fillMaxWidth(grow.value)
            .height(height.dp)
            .background(color)
    )
}

// ───────────────────────── 数字翻滚 ─────────────────────────

/** 数字从上次显示的值 → 新值滚动。 */
@Composable
fun qfAnimatedCount(target: Int, key: Any = Unit): Int {
    val anim = remember { Animatable(0f) }
    // Holds the value the last finished roll ended on; starting at 0, the first target rolls up
    // from 0.
    var shown by remember { mutableStateOf(0) }
    LaunchedEffect(target, key) {
        // shown is written only after animateTo completes, so a roll cancelled by a new target
        // restarts from the last completed value.
        anim.snapTo(shown.toFloat())
        anim.animateTo(target.toFloat(), tween(700, easing = QfEase.STANDARD))
        shown = target
    }
    // toInt truncates: rolling 0→50, a frame at 49.7 shows 49, and 50 appears only at the end.
    return anim.value.toInt()
}

// ───────────────────────── 内联页面加载 ─────────────────────────

/**
 * 页面内联加载视图：
 *  - 中心呼吸光晕 + 环形进度
 *  - 文案深浅呼吸 + 末尾三个点依次轻跳
 *  - 可选骨架：三条闪光占位条
 */
@Composable
fun QfLoadingView(
    modifier: Modifier = Modifier,
    text: String = "正在加载",
    showSkeleton: Boolean = true,
) {
    val dotColor = Color(0xFF3CC9A4)
    // Pulses between 0.6 and 1, 1400 ms each way, reversing forever; the value is also the halo's
    // scale.
    val glow = remember { Animatable(0.6f) }
    LaunchedEffect(Unit) {
        glow.animateTo(1f, infiniteRepeatable(tween(1400, easing = FastOutSlowInEasing), RepeatMode.Reverse))
    }
    // Text alpha breathes between 0.55 and 1 every 1100 ms, out of step with the glow.
    val textAlpha = remember { Animatable(0.55f) }
    LaunchedEffect(Unit) {
        textAlpha.animateTo(1f, infiniteRepeatable(tween(1100, easing = FastOutSlowInEasing), RepeatMode.Reverse))
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 36.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(contentAlignment = Alignment.Center, modifier = Modifier) {
                // 呼吸光晕：放大时变淡，收缩时变浓
                Box(modifier = Modifier
                    .size(58.dp)
                    .graphicsLayer {
                        scaleX = glow.value
                        scaleY = glow.value
                        // Alpha falls as scale grows: at glow 0.6 it is 0.08+0.4×0.35=0.22, at
                        // glow 1 it is 0.08.
                        alpha = 0.08f + (1f - glow.value) * 0.35f
                    }
                    .clip(CircleShape)
                    .background(dotColor.copy(alpha = 0.18f)))
                CircularProgressIndicator(
                    modifier = Modifier.size(34.dp),
                    color = dotColor,
                    strokeWidth = 2.4.dp,
                    trackColor = dotColor.copy(alpha = 0.12f),
                )
            }
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = text,
                    color = dotColor.copy(alpha = textAlpha.value),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
                // 三个点依次轻跳
                for (i in 0 until 3) {
                    // remember inside the loop is positional; the fixed count of 3 keeps each
                    // dot's Animatable in the same slot.
                    val jump = remember { Animatable(0f) }
                    LaunchedEffect(Unit) {
                        // Offsets of 0, 160 and 320 ms make the dots rise in sequence within the
                        // shared 900 ms cycle.
                        delay(i * 160L)
                        jump.animateTo(1f, infiniteRepeatable(keyframes {
                            durationMillis = 900
                            // Each cycle rises over 300 ms, falls by 600 ms and rests at 0 for the
                            // final 300 ms.
                            0f at 0; 1f at 300; 0f at 600; 0f at 900
                        }))
                    }
                    Text(
                        text = ".",
                        modifier = Modifier.graphicsLayer {
                            // At jump 1 the dot lifts 3 dp and its alpha reaches 0.4+0.6=1.
                            translationY = -3.dp.toPx() * jump.value
                        },
                        color = dotColor.copy(alpha = 0.4f + jump.value * 0.6f),
                        fontSize = 13.sp,
                    )
                }
            }
            // 可选骨架闪光：三行逐行变窄
            if (showSkeleton) {
                Spacer(Modifier.height(22.dp))
                // Bars sit in a column 72% of the view's width; the fractions below are of that
                // column.
                Column(
                    modifier = Modifier.fillMaxWidth(0.72f),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Widths shrink to 100%, 86% and 62%; an 8 dp spacer follows every bar, the
                    // last included.
                    listOf(1f, 0.86f, 0.62f).forEach { frac ->
                        QfShimmerBox(
                            modifier = Modifier.fillMaxWidth(frac).height(9.dp),
                            corner = 5,
                        )
                        Spacer(Modifier.height(8.dp))
                    }
                }
            }
        }
    }
}

/** 整块加载态（= QfLoadingView） */
@Composable
fun LoadingBox() = QfLoadingView()

/** 帖子列表骨架：count 张卡片（头像 + 两行字 + 正文块） */
@Composable
fun SkeletonPostList(count: Int) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
        repeat(count) {
            Column(Modifier.fillMaxWidth().padding(vertical = 10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    QfShimmerBox(Modifier.size(42.dp), corner = 21)
                    Spacer(Modifier.size(10.dp))
                    Column {
                        QfShimmerBox(Modifier.fillMaxWidth(0.4f).height(12.dp), corner = 6)
                        Spacer(Modifier.height(6.dp))
                        QfShimmerBox(Modifier.fillMaxWidth(0.25f).height(10.dp), corner = 5)
                    }
                }
                Spacer(Modifier.height(10.dp))
                QfShimmerBox(Modifier.fillMaxWidth().height(64.dp))
            }
        }
    }
}

/*
 * Animates a like button without changing its icon: pressing shrinks it, each toggle plays a scale
 * pop, and liking also fires a one-shot ring of fading red dots. QfLikeButton owns three
 * animations. Press scale comes from the shared interaction source. A counter-keyed pop reruns on
 * every click. A counter-keyed burst is shown only while showBurst is true. QfLikeBurst gets the
 * burst counter as its seed and clears showBurst through onFinished once its progress reaches 1.
 */
package com.ralmevio.community.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

private const val BURST_COUNT = 12
private const val BURST_DIST_MIN = 46f
/**
 * Distances are in dp; the canvas converts them to pixels through innerScale.
 */
private const val BURST_DIST_MAX = 104f       // 粒子飞到的距离（dp）
private const val BURST_LIFE_MIN = 650        // 粒子存活（浮现→飞散）毫秒，各粒子略有差异
private const val BURST_LIFE_MAX = 950
private const val BURST_FADE_IN_PART = 0.14f  // 存活初这一小段「浮现」（淡入），其余飞散淡出
private const val BURST_SIZE_DP = 20f

private val QF_LIKE_BURST_COLOR = Color(0xFFE53935)   // 绽放粒子颜色

/**
 * 点赞按钮外观交互（不改变图标形状）：
 *  - 按压反馈：按下缩小 0.88、松开带回弹恢复
 *  - 点赞/取消即时弹跳：图标 scale 1 → 1.6 → 1 关键帧
 *  - 点赞时绽放粒子：从图标中心放出一组小圆点，四散飞射、淡入 + 淡出（粒子动画，不影响图标）
 *
 * [liked] 已点赞状态（有色）；[onToggle] 点一下的新状态；[iconContent] 绘制图标（传入 liked），
 * [boxSize] 图标所占方框尺寸（放大时相对此中心放大）。
 *
 * 放大是对整个 [iconContent] 的缩放；绽放画布为 228dp，比按钮本身大。
 */
@Composable
fun QfLikeButton(
    liked: Boolean,
    boxSize: Dp = 36.dp,
    onToggle: (Boolean) -> Unit,
    iconContent: @Composable (Boolean) -> Unit,
) {
    // The same source is passed to clickable with indication = null, so the only visible press
    // feedback is this scale.
    val source = remember { MutableInteractionSource() }
    val pressing by source.collectIsPressedAsState()
    // Both scales multiply in graphicsLayer, so while pressed at the pop's peak the icon reaches
    // 0.88 × 1.6 ≈ 1.41.
    val pressScale by animateFloatAsState(
        targetValue = if (pressing) 0.88f else 1f,
        animationSpec = tween(
            durationMillis = if (pressing) 130 else 300,
            easing = if (pressing) QfEase.STANDARD else QfEase.OVERSHOOT
        ),
        label = "likePress"
    )
    // The counter starts at 0 and only grows, so every click changes the effect key.
    var heartTrigger by remember { mutableIntStateOf(0) }
    val popScale = remember { Animatable(1f) }
    var burstTrigger by remember { mutableIntStateOf(0) }
    var showBurst by remember { mutableStateOf(false) }

    LaunchedEffect(heartTrigger) {
        // This skips the first composition, when no click has happened yet.
        if (heartTrigger <= 0) return@LaunchedEffect
        // A new click cancels the previous keyframe run, so the pop restarts from 1 instead of
        // continuing from mid-flight.
        popScale.snapTo(1f)
        popScale.animateTo(
            1f,
            keyframes {
                durationMillis = 480
                1f at 0
                1.60f at 240
                1f at 480
            }
        )
    }

    Box(
        modifier = Modifier
            .size(boxSize)
            .graphicsLayer {
                scaleX = pressScale * popScale.value
                scaleY = pressScale * popScale.value
            }
            .clickable(interactionSource = source, indication = null, onClick = {
                val newLiked = !liked
                heartTrigger++
                if (!liked) {
                    // This only runs when going from unliked to liked; unliking gets the pop but
                    // no burst.
                    burstTrigger++
                    showBurst = true
                }
                onToggle(newLiked)
            }),
        contentAlignment = Alignment.Center
    ) {
        iconContent(liked)
        // 绽放粒子：叠在图标上方（Box 内居中到按钮中心），点赞瞬间放一组粒子四散飞开
        if (showBurst) {
            // A click during a running burst changes trigger, so QfLikeBurst rebuilds its
            // particles and progress and restarts.
            QfLikeBurst(trigger = burstTrigger, onFinished = { showBurst = false })
        }
    }
}

/** 点赞绽放粒子：以按钮中心为原点，粒子沿各自方向飞出并渐隐。 */
@Composable
private fun QfLikeBurst(trigger: Int, onFinished: () -> Unit) {
    val burstProgress = remember(trigger) { Animatable(0f) }
    // 以 trigger 为种子生成各粒子参数：角度、飞行距离、寿命（ms）。
    // 距离与大小按画布实际宽度 / 228 缩放，随画布整体一致放大。
    val bursts = remember(trigger) {
        // The seed depends only on trigger, so a given burst always produces the same particle
        // layout.
        val rng = kotlin.random.Random(trigger * 7919 + 13)
        List(BURST_COUNT) {
            val angle = rng.nextFloat() * 360f
            val dist = BURST_DIST_MIN + rng.nextFloat() * (BURST_DIST_MAX - BURST_DIST_MIN)
            // nextInt excludes its bound, so life falls in 650..949 ms.
            val life = BURST_LIFE_MIN + rng.nextInt(BURST_LIFE_MAX - BURST_LIFE_MIN)
            Triple(angle, dist, life)
        }
    }
    // One shared progress runs for the longest life; shorter-lived particles finish early.
    val totalMs = bursts.maxOf { it.third }

    LaunchedEffect(trigger) {
        burstProgress.snapTo(0f)
        // 按粒子中最大寿命跑一次整体进度动画
        burstProgress.animateTo(1f, tween(durationMillis = totalMs, easing = QfEase.SOFT))
        // This is skipped when trigger changes mid-run, because the effect is cancelled first.
        onFinished()
    }

    Canvas(modifier = Modifier.size(228.dp)) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        val p = burstProgress.value
        // The canvas is 228dp wide, so this is pixels per dp.
        val innerScale = size.width / 228f
        bursts.forEach { (angleDeg, dist, life) ->
            // 每粒子按自己的寿命走进度
            val local = (p * totalMs / life).coerceIn(0f, 1f)
            // Finished particles are not drawn.
            if (local < 1f) {
                // 「浮现→飞散」：前段淡入，后段飞散＋淡出
                val alpha = if (local < BURST_FADE_IN_PART) {
                    // Example: local 0.07 gives alpha 0.5.
                    local / BURST_FADE_IN_PART
                } else {
                    // Example: local 0.57 gives 1 − 0.43 / 0.86 = 0.5.
                    1f - (local - BURST_FADE_IN_PART) / (1f - BURST_FADE_IN_PART)
                }
                val rad = Math.toRadians(angleDeg.toDouble())
                val ex = cx + (cos(rad) * (dist * local * innerScale)).toFloat()
                val ey = cy + (sin(rad) * (dist * local * innerScale)).toFloat()
                // The radius is about 7.7dp, so each dot is roughly BURST_SIZE_DP / 1.3 across.
                val sz = BURST_SIZE_DP / 2.6f * innerScale

                drawCircle(
                    color = QF_LIKE_BURST_COLOR.copy(alpha = alpha.coerceIn(0f, 1f)),
                    radius = sz,
                    center = Offset(ex, ey)
                )
            }
        }
    }
}

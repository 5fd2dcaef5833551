/*
 * Draws a one-shot left-to-right "burn" effect over other content and shows a three-choice delete
 * dialog. rememberBurnProgress produces a 0→1 value over 620 ms, and BurnOverlay turns that value
 * into a charred band, a glowing seam, flickering scan bars and sparks. The two are meant to be
 * chained: the overlay draws nothing once the progress holds at 1f. DlDeleteDialog only reports
 * which option was tapped through its callbacks, so the caller must close it.
 */
package com.ralmevio.community.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import java.util.Random
import kotlin.math.sin

// DlBurn.kt — ① 手写"烧录"进度特效 + ② 删除弹窗(三档选项)
//
// 1. rememberBurnProgress(trigger): 触发一次性 0→1 烧录动画, 用 Animatable 手驱
// 2. BurnOverlay(progress): 覆盖在其它内容上的自绘层 ── 已烧段铺焦黑渐变,
//    烧录接缝有高温亮线 + 流动扫描条 + 偏移粒子火花; progress>=1 时整层不再绘制
// 3. DlDeleteDialog: "删除"弹窗 —— 只删记录 / 只删文件 / 两者都删

/**
 * 烧录进度(0→1)
 * - trigger 变 true 时, 先 snap 到 0, 再烧 620ms 到 1f 并保持
 * - trigger 变 false 时不跑动画, 保持当前值
 */
@Composable
fun rememberBurnProgress(trigger: Boolean): Float {
    // Remembered so the value survives the recompositions caused by reading anim.value on each
    // frame.
    val anim = remember { Animatable(0f) }
    // Keyed on trigger, so a true value that stays true never restarts the run. Changing trigger
    // cancels the running coroutine, so flipping to false mid-burn freezes the value where it
    // stopped.
    LaunchedEffect(trigger) {
        if (!trigger) return@LaunchedEffect
        anim.snapTo(0f)
        anim.animateTo(1f, tween(620, easing = LinearEasing))
    }
    return anim.value
}

/**
 * 覆盖在某块内容上层的烧录层: 从左到右依次 烧焦 → 接缝火光 + 火花粒子
 * - 未开始(progress<=0) → 不绘制
 * - 已烧满(progress>=1) → 不绘制
 */
@Composable
fun BurnOverlay(progress: Float, modifier: Modifier = Modifier) {
    // The check is strict at both ends, so nothing is composed at exactly 0f or at the 1f that the
    // progress holds after finishing.
    if (progress <= 0f || progress >= 1f) return
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val w = constraints.maxWidth.toFloat()
        val h = constraints.maxHeight.toFloat()
        // Seam position in pixels, for example w=400 at progress 0.5 gives charredX=200.
        val charredX = w * progress
        // 火花粒子参数: (x 比例, y 比例, 大小系数), 固定种子保证每次一致
        val rnd = remember(w, h) {
            val r = Random(20260101L)
            List(26) { Triple(r.nextFloat(), r.nextFloat(), 0.5f + r.nextFloat()) }
        }
        Canvas(Modifier.fillMaxSize()) {
            // 已烧段: 焦黑渐变
            if (charredX > 0f) {
                drawRect(
                    Brush.horizontalGradient(
                        listOf(Color(0xFF101010),
                                Color(0xFF1C1208)),
                        startX = 0f, endX = charredX
                    ),
                    size = androidx.compose.ui.geometry.Size(charredX, h)
                )
            }
            // Since progress < 1, this only triggers when w is 0, where charredX is also 0.
            if (charredX >= w) return@Canvas
            // 烧录接缝: 透明 → 橙 → 亮黄 → 透明 的火光条
            val seamW = 16f
            val seam = listOf(Color(0x00FF6A00),
                              Color(0xCCFF6A00),
                              Color(0xFFFFD050),
                              Color(0x00FFFFFF))
            // A 32 px band centred on the seam, 184 to 216 in the w=400 example. Its gradient
            // spans the same range as the rect.
            drawRect(
                Brush.horizontalGradient(seam, startX = charredX - seamW, endX = charredX + seamW),
                topLeft = Offset(charredX - seamW, 0f),
                size = androidx.compose.ui.geometry.Size(seamW * 2f, h)
            )
            // 流动扫描条 (随 progress 推进左右抖动)
            val sw = 10f
            // Across the whole burn the phase covers 40 radians, about six and a half sine cycles,
            // so the bars visibly jitter.
            val scanPhase = (progress * 40f)
            // Fourteen bars, each 60% of a 1/14 slice of the height, leave gaps between them. Each
            // bar shifts at most ±5 px around the seam.
            for (i in 0 until 14) {
                val y = h * i / 14f
                val sxPhase = sin(i * 3.7f + scanPhase) * 5f
                drawRect(Color(0xFFFF8A3D),
                    topLeft = Offset(charredX + sxPhase, y),
                    size = androidx.compose.ui.geometry.Size(sw, h / 14f * 0.6f))
            }
            // 烧录火花粒子 (只画在已烧区)
            rnd.forEach { (rx, ry, rs) ->
                val px = rx * w
                // Sparks ahead of the seam are skipped, so they appear one by one as the burn
                // passes their x.
                if (px >= charredX) return@forEach
                // Sparks further behind the seam drift further right and up and fade out. For
                // example, px=100, charredX=200, rs=1 and w=400 give dx=18 and dy=-16.2, a centre
                // offset of (+5.4, -16.2) and alpha 0.75×0.75≈0.56.
                val dx = (charredX - px) * 0.18f * rs
                val dy = -dx * 0.9f
                drawCircle(
                    Color(0xFFFFB060).copy(alpha = 0.75f * (1f - (charredX - px) / w).coerceIn(0f, 1f)),
                    radius = 1.4f * rs, center = Offset(px + dx * 0.3f, ry * h + dy))
            }
        }
    }
}

/**
 * 三档删除弹窗
 *  - onDeleteRecord: 只删记录, 文件留在手机里
 *  - onDeleteFile:   只删文件, 记录保留
 *  - onDeleteBoth:   记录 + 文件都删
 */
@Composable
fun DlDeleteDialog(
    fileName: String,
    onDismiss: () -> Unit,
    onDeleteRecord: () -> Unit,
    onDeleteFile: () -> Unit,
    onDeleteBoth: () -> Unit
) {
    // The system dismiss request and the cancel button both route to onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(wpCardBg())
                .padding(20.dp)
        ) {
            Text("删除", color = Color(0xFF1B1F23), fontSize = 16.5.sp,
                fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            // The name is limited to one line, with the default overflow clipping any excess.
            Text(fileName, color = Color(0xFF9CA3AF), fontSize = 11.5.sp, maxLines = 1)
            Spacer(Modifier.height(16.dp))
            // Option taps only invoke their callback and do not call onDismiss.
            DelOption(
                title = "只删记录",
                desc = "文件还留在手机里，列表里不再显示",
                color = Color(0xFF6B7280),
                onClick = onDeleteRecord
            )
            Spacer(Modifier.height(9.dp))
            DelOption(
                title = "只删文件",
                desc = "释放存储空间，记录保留但标记为已删除",
                color = Color(0xFF6B7280),
                onClick = onDeleteFile
            )
            Spacer(Modifier.height(9.dp))
            DelOption(
                title = "记录和文件都删",
                desc = "彻底清除，无法恢复",
                color = Color(0xFFEF4444),
                onClick = onDeleteBoth,
                danger = true
            )
            Spacer(Modifier.height(16.dp))
            Box(
                Modifier.fillMaxWidth().height(42.dp).clip(RoundedCornerShape(21.dp))
                    .background(Color(0xFFF7F8FA))
                    .clickable { onDismiss() },
                contentAlignment = Alignment.Center
            ) { Text("取消", color = Color(0xFF6B7280), fontSize = 14.sp) }
        }
    }
}

/**
 * One tappable card per delete choice. The danger flag only swaps to the pink background, and the
 * title colour is passed in separately.
 */
@Composable
private fun DelOption(title: String, desc: String, color: Color, onClick: () -> Unit,
                     danger: Boolean = false) {
    // The clip comes before background and clickable, so the fill and the ripple follow the
    // rounded corners. The padding comes after clickable, so the whole card is the tap target.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(13.dp))
            .background(if (danger) Color(0xFFFFF1F2) else Color(0xFFF8F9FB))
            .clickable { onClick() }.padding(horizontal = 13.dp, vertical = 11.dp)
    ) {
        Text(title, color = color, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(2.dp))
        Text(desc, color = Color(0xFF9CA3AF), fontSize = 10.5.sp)
    }
}

/** 内置下载 / 浏览器打开 二选一 */
@Composable
fun DlChooseDialog(fileName: String, url: String, onDismiss: () -> Unit, onBuiltin: () -> Unit, onBrowser: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
                .background(wpCardBg()).padding(20.dp)
        ) {
            Text("下载", color = Color(0xFF1B1F23), fontSize = 16.5.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(fileName, color = Color(0xFF9CA3AF), fontSize = 11.5.sp, maxLines = 1)
            Spacer(Modifier.height(16.dp))
            DelOption(title = "内置下载", desc = "下载到本应用，可在下载管理查看", color = Color(0xFF3CC9A4),
                onClick = { onDismiss(); onBuiltin() })
            Spacer(Modifier.height(9.dp))
            DelOption(title = "浏览器打开", desc = url, color = Color(0xFF6B7280),
                onClick = { onDismiss(); onBrowser() })
            Spacer(Modifier.height(16.dp))
            Box(
                Modifier.fillMaxWidth().height(42.dp).clip(RoundedCornerShape(21.dp))
                    .background(Color(0xFFF7F8FA)).clickable { onDismiss() },
                contentAlignment = Alignment.Center
            ) { Text("取消", color = Color(0xFF6B7280), fontSize = 14.sp) }
        }
    }
}

/** 已开始下载：去下载管理 / 知道了 */
@Composable
fun DlStartDialog(fileName: String, onDismiss: () -> Unit, onGoDownloads: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
                .background(wpCardBg()).padding(20.dp)
        ) {
            Text("已开始下载", color = Color(0xFF1B1F23), fontSize = 16.5.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(fileName, color = Color(0xFF9CA3AF), fontSize = 11.5.sp, maxLines = 1)
            Spacer(Modifier.height(16.dp))
            DelOption(title = "查看下载", desc = "在下载管理里查看进度", color = Color(0xFF3CC9A4), onClick = onGoDownloads)
            Spacer(Modifier.height(16.dp))
            Box(
                Modifier.fillMaxWidth().height(42.dp).clip(RoundedCornerShape(21.dp))
                    .background(Color(0xFFF7F8FA)).clickable { onDismiss() },
                contentAlignment = Alignment.Center
            ) { Text("知道了", color = Color(0xFF6B7280), fontSize = 14.sp) }
        }
    }
}

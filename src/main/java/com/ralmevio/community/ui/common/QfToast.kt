/*
 * Keeps one global message, its tone and a counter in Compose state, so any composable reading
 * them refreshes on each new message. Failures are also written to CrashCatcher's log file once
 * bind has supplied a context.
 */
package com.ralmevio.community.ui.common

import android.content.Context
import android.util.Log
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.ralmevio.community.CrashCatcher
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 全局可见提示。
 *
 * 每次 show()（=ok）或 fail() 都更新提示状态并递增序号；
 * 失败额外落进 CrashCatcher 主日志。
 */
object QfToast {
    enum class Tone { OK, FAIL }

    private val _msg: MutableState<String?> = mutableStateOf(null)
    /**
     * Incremented on every message, so repeating identical text still produces a change that
     * observers can react to.
     */
    private val _seq: MutableState<Int> = mutableStateOf(0)
    private val _tone: MutableState<Tone> = mutableStateOf(Tone.OK)
    val msg: String? get() = _msg.value
    val seq: Int get() = _seq.value
    val tone: Tone get() = _tone.value

    private const val TAG = "XD_TOAST"
    @Volatile private var appCtx: Context? = null

    /** 显示一条简短提示。与 ok() 同义。 */
    fun show(text: String) = ok(text)

    /** 成功确认 + 落 Log。 */
    fun ok(text: String) {
        _tone.value = Tone.OK
        _msg.value = text
        _seq.value++
        Log.i(TAG, "OK  $text")
    }

    /**
     * 失败确认 + 落 Log + 落盘到 CrashCatcher 主日志。
     * detail 非空时附在提示文字之后。
     */
    fun fail(text: String, detail: String? = null) {
        _tone.value = Tone.FAIL
        _msg.value = text
        _seq.value++
        val line = buildString {
            append("FAIL ").append(text)
            // Null or blank detail is dropped; fail("Save failed", " timeout ") logs "FAIL Save
            // failed | timeout".
            detail?.trim()?.takeIf { it.isNotEmpty() }?.let { append(" | ").append(it) }
        }
        Log.w(TAG, line)
        appendDiag(line)
    }

    private fun appendDiag(line: String) {
        val ctx = appCtx ?: return
        // Any error while writing is swallowed, so fail never throws because of logging; before
        // bind, nothing is written at all.
        runCatching {
            val ts = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(Date())
            val f = CrashCatcher.logFile(ctx)
            // 截断守护：超 512KB 砍至最后 200KB
            if (f.exists() && f.length() > 512 * 1024) {
                f.writeText("...(日志已截断)\n" + f.readText().takeLast(200 * 1024))
            }
            f.appendText("\n[$ts] TOAST $line\n")
        }
    }

    fun bind(ctx: Context) { appCtx = ctx.applicationContext }
}

/*
 * Shows a top-centred toast whose message, tone and sequence number are read from QfToast, with
 * QfToastHost running the timeline. Each new sequence value resets four Animatables and drives
 * them in order: border trace, a brief glow, text fade-in, a hold, then the rise-and-fade. The
 * active flag decides whether anything is composed. Each frame's values feed two draw modifiers:
 * qfLayerFade fades the whole box through one layer, and qfLightTrail strokes the rounded border as a
 * growing dash, using pointOnRoundRect for the dot at its head and lerpColors to tint the gradient
 * by the glow.
 */
// ========== 动效时序 ==========
private const val T_DRAW = 620L      // 绘边
/**
 * Durations are in milliseconds; one run takes about 620 + 280 + 260 + 1200 + 520 = 2880 ms,
 * because the glow overlaps the 280 ms settle delay.
 */
private const val T_DROP = 520L      // 收尾上飞淡出
private const val T_TEXT = 260L      // 文字渐入
private const val T_SETTLE = 280L    // 闪光停留
private const val T_HOLD = 1200L     // 文字展示停留

// ========== 颜色 ==========
private val VIOLET: Color get() = lerpColors(VIOLET_DEEP, VIOLET_LIGHT, 0.5f)
/**
 * Each tone uses a deep, mid and light shade: FAIL picks the ROSE set and every other tone the
 * VIOLET set, for the dim stroke, the gradient and the glow.
 */
private val VIOLET_DEEP = Color(0xFF7C3AED)
private val VIOLET_LIGHT= Color(0xFFC4A6FF)
private val ROSE        = Color(0xFFF43F5E)
private val ROSE_DEEP   = Color(0xFFE11D48)
private val ROSE_LIGHT  = Color(0xFFFDA4AF)

/**
 * 顶部居中的光轨 Toast 宿主：读取 QfToast 的消息，
 * 播放 绘边 → 一闪 → 文字渐入 → 停留 → 上飞淡出 的动效。
 */
@Composable
fun QfToastHost() {
    val msg = QfToast.msg
    val seq = QfToast.seq
    val tone = QfToast.tone
    val ctx = LocalContext.current
    // Passes the current Context to QfToast, and again whenever the Context changes.
    LaunchedEffect(ctx) { QfToast.bind(ctx) }

    // Message and tone are copied at start, so the text and colours stay fixed while the animation
    // plays even if QfToast's fields change.
    var active by remember { mutableStateOf(false) }
    var shownMsg by remember { mutableStateOf("") }
    var shownTone by remember { mutableStateOf(QfToast.Tone.OK) }

    val draw = remember { Animatable(0f) }      // 绘边 0→1（顺时针）
    val glow = remember { Animatable(0f) }      // 闪光强度
    val textA = remember { Animatable(0f) }     // 文字 alpha
    val drop = remember { Animatable(0f) }      // 0 留原位 → 1 上飞淡出

    // toast 时序
    LaunchedEffect(seq) {
        // Keyed on seq, so each new value cancels a running sequence and starts over; a null or
        // blank message returns before touching any state.
        if (msg.isNullOrBlank()) return@LaunchedEffect
        shownMsg = msg; shownTone = tone; active = true
        // Resetting all four values means a restart mid-animation begins from an empty border and
        // invisible text.
        draw.snapTo(0f); glow.snapTo(0f); textA.snapTo(0f); drop.snapTo(0f)

        // ① 绘边：顺时针描一遍外框(快速描)
        draw.animateTo(1f, tween(T_DRAW.toInt(), easing = LinearEasing))

        // ② 闪一下：封口瞬间一闪即过
        launch {
            // Runs as a child coroutine so the 280 ms glow (up to 1, back to 0.3) overlaps the
            // settle delay instead of pushing the text later.
            glow.animateTo(1f, tween(140)); glow.animateTo(0.3f, tween(140))
        }

        delay(T_SETTLE)

        // ③ 字渐入(这时边已描完)
        textA.animateTo(1f, tween(T_TEXT.toInt()))

        // ④ 展示
        delay(T_HOLD)

        // ⑤ 收尾：原位上飞淡出
        drop.animateTo(1f, tween(T_DROP.toInt(), easing = LinearEasing))
        // The toast leaves composition only after the rise has finished.
        active = false
    }

    // zIndex keeps this full-screen box above sibling content.
    Box(
        Modifier.fillMaxSize().zIndex(100f),
        contentAlignment = Alignment.TopCenter
    ) {
        if (active) {
            val p = drop.value
            // Quadratic in p: at p = 0.5 the box is 27.5 dp up, and at p = 1 it is 110 dp up.
            val offY = (-110f * p * p).dp          // easeInQuad：越后越快
            val fadeF = (1f - p).coerceIn(0f, 1f) // 随上飞同步淡出

            val deep = if (shownTone == QfToast.Tone.FAIL) ROSE_DEEP else VIOLET_DEEP
            val mid   = if (shownTone == QfToast.Tone.FAIL) ROSE else VIOLET
            val light = if (shownTone == QfToast.Tone.FAIL) ROSE_LIGHT else VIOLET_LIGHT

            // Modifier order matters: the offset comes first, so the fade layer and the border
            // move with the box.
            Box(
                Modifier
                    .padding(top = 76.dp)
                    .offset(y = offY)
                    .qfLayerFade(fadeF)
                    .qfLightTrail(draw.value, glow.value, deep, mid, light),
                contentAlignment = Alignment.Center
            ) {
                // 内容体
                Box(
                    Modifier.widthIn(max = 280.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .background(Color(0xE61A1A1A))
                        .padding(horizontal = 20.dp, vertical = 11.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Alpha comes from textA, so the text stays invisible while the border is
                    // being traced.
                    Text(text = shownMsg, color = Color.White.copy(alpha = textA.value), fontSize = 13.5.sp, fontWeight = FontWeight.Medium, maxLines = 3, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/** 整体淡出（用 layer alpha），近乎全透明时不绘制内容 */
private fun Modifier.qfLayerFade(a: Float): Modifier = this.drawWithContent {
    // Near-opaque draws directly and near-transparent draws nothing, skipping the offscreen layer.
    // In between, one layer with alpha fades border and body together, so overlapping strokes
    // don't show through each other.
    if (a >= 0.999f) drawContent()
    else if (a > 0.001f) {
        drawContext.canvas.saveLayer(
            androidx.compose.ui.geometry.Rect(Offset.Zero, size),
            Paint().apply { alpha = a }
        )
        drawContent(); drawContext.canvas.restore()
    }
}

/**
 * The padding comes before drawWithContent, so the drawing sees the inset size and the stroke
 * follows the content body's edge rather than the outer bounds.
 */
private fun Modifier.qfLightTrail(
    drawProg: Float, glow: Float,
    deep: Color, mid: Color, light: Color
): Modifier = this
    .padding(5.dp)   // 四周内缩 5dp
    .drawWithContent {
    drawContent()
    // Nothing is drawn before the trace starts, and degenerate sizes are skipped.
    if (drawProg <= 0.001f) return@drawWithContent

    val corner = 22.dp.toPx()
    val sw = 1.6f.dp.toPx()       // 描边粗细
    val W = size.width; val H = size.height
    if (W <= 1f || H <= 1f) return@drawWithContent

    // The corner radius is capped at half the shorter side, so a box 40 px tall gets r = 20 px
    // even when 22 dp is larger.
    val r = corner.coerceAtMost(minOf(W, H) / 2f)

    // 圆角框尺寸 & 总周长
    val straightW = (W - 2 * r).coerceAtLeast(0f)
    val straightH = (H - 2 * r).coerceAtLeast(0f)
    // Perimeter is four straight parts plus four quarter arcs; for example W = 200, H = 44, r = 22
    // gives 2·(156 + 0) + 2π·22 ≈ 450.2.
    val perim = 2f * (straightW + straightH) + 2f * PI.toFloat() * r

    // 起笔相位：半个顶边直段 + 一段 90° 圆弧
    val start = straightW / 2f + (PI / 2).toFloat() * r

    // The dash phase is half the top straight plus a quarter arc (78 + 34.6 ≈ 112.6 in the
    // example), and the tip dot adds the same offset. drawLen is kept above zero so the dash
    // interval is never empty.
    val drawLen = (perim * drawProg).coerceAtLeast(0.01f)
    // The gap is four perimeters long, so the pattern cannot repeat within one lap and only one
    // dash appears.
    val intervals = floatArrayOf(drawLen, perim * 4f) // 实线 + 足够长的留白

    // 渐变(左上→右下)
    val gc = lerpColors(mid, light, glow.coerceIn(0f, 1f))
    // Glow moves the middle stop from mid toward light; at glow 0.3 it sits 30% of the way.
    val trailBrush = Brush.linearGradient(listOf(deep, gc, light), Offset(0f, 0f), Offset(W, H))

    // ① 暗底描边（让路径隐约可见）
    drawRoundRect(
        color = deep.copy(alpha = 0.20f * drawProg),
        topLeft = Offset.Zero, size = Size(W, H),
        cornerRadius = CornerRadius(r, r),
        style = Stroke(width = sw)
    )
    // ② 渐变描边 + 动态虚线（实线变长 → 路径填满）
    drawRoundRect(
        brush = trailBrush,
        topLeft = Offset.Zero, size = Size(W, H),
        cornerRadius = CornerRadius(r, r),
        style = Stroke(width = sw, pathEffect = PathEffect.dashPathEffect(intervals, start))
    )
    // ③ 辉光底边（描边宽一点，半透明）
    if (glow > 0.01f) {
        // A wider, faint stroke is painted only while the glow is visible.
        drawRoundRect(
            color = light.copy(alpha = 0.10f * glow),
            topLeft = Offset.Zero, size = Size(W, H),
            cornerRadius = CornerRadius(r, r),
            style = Stroke(width = sw * 5f)
        )
    }
    // ④ 拖尾光点（描边尾端）
    if (drawProg < 0.997f) {
        // The dot marks the dash head and is dropped once drawProg reaches 0.997, when the head is
        // about to meet the tail.
        val tip = pointOnRoundRect((start + drawLen) % perim, W, H, r, straightW, straightH)
        drawCircle(light.copy(alpha = 0.9f), radius = sw * 1.4f, center = tip)
        drawCircle(mid.copy(alpha = 0.25f), radius = sw * 3.2f, center = tip)
    }
}

/** 圆角框边上从顶边直段起点顺时针走 dist 后所在的点；iw/ih 为横/竖直段长度 */
private fun pointOnRoundRect(dist: Float, w: Float, h: Float, r: Float, iw: Float, ih: Float): Offset {
    // Walks the border clockwise from the left end of the top straight, subtracting each segment's
    // length until dist falls inside one.
    val arc = r * (PI / 2).toFloat()                                    // 90° 圆弧长
    if (dist <= iw) return Offset(r + dist, 0f)                         // 顶边
    var d = dist - iw
    if (d <= arc) {                                                     // 右上角
        // The angle runs from −π/2 to 0, sweeping from the top of the top-right arc to its right
        // end; d = arc/2 gives −π/4, the 45° point.
        val a = d / arc * (PI / 2).toFloat() - (PI / 2).toFloat()
        return Offset(w - r + cos(a) * r, r + sin(a) * r)
    }
    d -= arc
    if (d <= ih) return Offset(w, r + d)                                // 右边
    d -= ih
    if (d <= arc) {                                                     // 右下角
        // The bottom-right arc sweeps 0 to π/2, and the bottom-left arc that follows sweeps π/2 to
        // π.
        val a = d / arc * (PI / 2).toFloat()
        return Offset(w - r + cos(a) * r, h - r + r * sin(a))
    }
    d -= arc
    if (d <= iw) return Offset(w - r - d, h)                            // 底
    d -= iw
    if (d <= arc) {                                                     // 左下角
        val a = d / arc * (PI / 2).toFloat() + (PI / 2).toFloat()
        return Offset(cos(a) * r + r, h - r + r * sin(a))
    }
    d -= arc
    if (d <= ih) return Offset(0f, h - r - d)                           // 左
    // 左上角(回到顶)
    val a = ((d - ih) / arc).coerceIn(0f, 1f) * (PI / 2).toFloat() + PI.toFloat()
    return Offset(cos(a) * r + r, r + sin(a) * r)
}

private fun lerpColors(a: Color, b: Color, t: Float): Color {
    // Each channel is blended linearly with t clamped to [0, 1], so t = 0 gives a and t = 1 gives
    // b.
    val k = t.coerceIn(0f, 1f)
    return Color(
        red = a.red + (b.red - a.red) * k, green = a.green + (b.green - a.green) * k,
        blue = a.blue + (b.blue - a.blue) * k, alpha = a.alpha + (b.alpha - a.alpha) * k
    )
}

/*
 * Provides a shared color palette and two composables for category split pages. MarqueeName shows
 * a one-line bold label. When the label is longer than nine characters, a coroutine loop keyed on
 * the text scrolls it to its end, then jumps back, and stops advancing while the user presses it.
 * SplitPageScaffold lays out a top bar with back and search actions, a scrollable category column
 * on the left and the caller's content on the right. The selected category is not held here: the
 * caller passes selectedIdx and changes it through onSelect, so the highlight moves only when the
 * caller recomposes with a new index.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

// ── 分屏配色 ──────────────────────────────────────
val SL_PRI   = Color(0xFF3CC9A4)
val SL_SOFT  = Color(0xFFF0FBF7)
val SL_T1    = Color(0xFF111827)
val SL_T2    = Color(0xFF6B7280)
val SL_T3    = Color(0xFF9CA3AF)
val SL_DIV   = Color(0xFFF3F4F6)
/**
 * Sidebar background; the search button below uses it too.
 */
val SL_SIDEBG = Color(0xFFF7F8FA)

/**
 * 长文本左对齐滚动：文字超过 9 字时，触发水平滚动。
 *  - 控件定宽时，scrollState.maxValue 自然 = 溢出宽度 = 最后一字对齐右边缘
 *  - 每轮动画前会根据 maxValue 重新计算时长，按 20ms/px 计，限制在 1200–9000ms
 *  - 按住文字时暂停滚动
 */
@Composable
fun MarqueeName(
    text: String,
    color: Color = SL_T1,
    fontSize: androidx.compose.ui.unit.TextUnit = 16.sp
) {
    // Nine characters or fewer renders plain text with no scroll state or effect; the test counts
    // UTF-16 chars, not measured width.
    if (text.length <= 9) {
        Text(text, fontSize = fontSize, fontWeight = FontWeight.Bold, color = color, maxLines = 1)
        return
    }
    val sc = androidx.compose.foundation.rememberScrollState()
    var paused by remember { androidx.compose.runtime.mutableStateOf(false) }
    // Keyed on text, so a new string cancels this loop and starts a fresh one; otherwise it runs
    // until the composable leaves composition.
    androidx.compose.runtime.LaunchedEffect(text) {
        while (true) {
            kotlinx.coroutines.delay(1500L)
            // While pressed, the loop polls every 200ms instead of scrolling.
            if (paused) { kotlinx.coroutines.delay(200L); continue }
            // 重新取 maxValue：字号/字体变化后布局可能变，不能使用初始缓存值
            val max = sc.maxValue
            // maxValue is 0 when the text fits its width, so the loop waits 300ms and checks again
            // rather than animating.
            if (max <= 0) { kotlinx.coroutines.delay(300L); continue }
            // Worked example: a 30px overflow gives 600ms, raised to 1200; 200px gives 4000ms;
            // 600px gives 12000, capped at 9000.
            val duration = (max * 20).coerceIn(1200, 9000)
            try {
                // Exceptions from an interrupted animation are ignored so the loop continues; if
                // the effect itself was cancelled, the next delay throws again and ends it.
                sc.animateScrollTo(max, androidx.compose.animation.core.tween(duration, easing = androidx.compose.animation.core.LinearEasing))
            } catch (_: Exception) {}
            kotlinx.coroutines.delay(800L)
            // If the text is pressed at this moment, it stays at the end; the next round animates
            // to the position it already holds and then resets.
            if (!paused) sc.scrollTo(0)  // 瞬移回起点，下轮重读 maxValue
        }
    }
    Text(
        text, fontSize = fontSize, fontWeight = FontWeight.Bold, color = color,
        maxLines = 1, softWrap = false,
        modifier = Modifier
            .horizontalScroll(sc)
            .pointerInput(Unit) {
                // paused stays true for the whole press because tryAwaitRelease suspends until
                // release or cancellation. The loop reads the flag only between steps, so a press
                // during an animation does not stop it mid-scroll.
                detectTapGestures(onPress = { paused = true; tryAwaitRelease(); paused = false })
            }
    )
}

/**
 * 侧边分类分屏脚手架：左侧窄分类栏 + 右侧内容。
 */
@Composable
fun SplitPageScaffold(
    title: String,
    nav: NavController,
    searchRoute: String,
    categories: List<String>,
    selectedIdx: Int,
    onSelect: (Int) -> Unit,
    content: @Composable () -> Unit
) {
    Column(Modifier.fillMaxSize().background(wpCardBg()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        // Status bar inset padding comes before height, so the 56dp bar sits below the status bar
        // instead of being squeezed into it.
        Row(Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.statusBars).height(56.dp).padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start) {
            // Back pops the navigation back stack.
            Box(Modifier.size(40.dp).clickable { nav.popBackStack() },
                contentAlignment = Alignment.Center) {
                Icon(Icons.Default.ArrowBackIosNew, contentDescription = "返回",
                    modifier = Modifier.size(19.dp), tint = SL_T1)
            }
            Text(title, modifier = Modifier.weight(1f), fontSize = 17.sp,
                fontWeight = FontWeight.Medium, color = SL_T1)
            // Each tap navigates to searchRoute and pushes a new entry.
            Box(Modifier.size(38.dp)
                .background(SL_SIDEBG, androidx.compose.foundation.shape.CircleShape)
                .clickable { nav.navigate(searchRoute) },
                contentAlignment = Alignment.Center) {
                Icon(Icons.Default.Search, contentDescription = "搜索",
                    modifier = Modifier.size(19.dp), tint = SL_T2)
            }
            Spacer(Modifier.width(10.dp))
        }
        Box(Modifier.fillMaxWidth().height(0.5.dp).background(SL_DIV))
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            BoxWithConstraints(Modifier.fillMaxHeight()) {
                // maxWidth is the width the Row offers this unweighted child, which is the full
                // row width, so a 360dp screen gives a 93.6dp sidebar.
                val sw: Dp = maxWidth * 0.26f
                Column(Modifier.width(sw).fillMaxHeight().background(SL_SIDEBG)
                    .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // A selectedIdx outside the list range highlights no item.
                    categories.forEachIndexed { idx, cat ->
                        val active = idx == selectedIdx
                        // Outer padding before clip and background leaves a 7dp by 3dp gap around
                        // the highlighted pill. Inner padding after clickable keeps the text inset
                        // inside the tappable area.
                        val catModifier = Modifier.fillMaxWidth()
                            .padding(horizontal = 7.dp, vertical = 3.dp)
                            .clip(RoundedCornerShape(9.dp))
                            .background(if (active) SL_SOFT else Color.Transparent)
                            .clickable { onSelect(idx) }
                            .padding(horizontal = 10.dp, vertical = 11.dp)
                        Box(modifier = catModifier, contentAlignment = Alignment.CenterStart) {
                            Text(cat, fontSize = 13.sp,
                                fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
                                color = if (active) SL_PRI else Color(0xFF4B5563),
                                lineHeight = 17.sp, maxLines = 2)
                        }
                    }
                    // Adds space at the end of the scrolling list so the last item is not flush
                    // with the bottom.
                    Spacer(Modifier.height(20.dp))
                }
            }
            Box(Modifier.width(0.5.dp).fillMaxHeight().background(SL_DIV))
            // weight(1f) gives the content whatever width is left after the sidebar and the 0.5dp
            // divider.
            Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                content()
            }
        }
    }
}

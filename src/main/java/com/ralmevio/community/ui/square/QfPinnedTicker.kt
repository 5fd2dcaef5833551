/*
 * Shows a one-line banner that rotates through pinned titles. A coroutine loop waits, then
 * animates progress from 0 to 1, which slides the current title up and fades it out. It then
 * advances index modulo the list size and snaps progress back to 0. A tap passes the title
 * currently showing to onClick, and the shared interaction source's press state shrinks and dims
 * the row.
 */
package com.ralmevio.community.ui.square

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmevio.community.ui.common.wpCardBg
import kotlinx.coroutines.delay

// 广场顶部滚动置顶条：红色 #FFEF4949、描边 #FFDEDEDE、标题黑色 #FF000000。
private val PINNED_RED = Color(0xFFEF4949)
private val PINNED_STROKE = Color(0xFFDEDEDE)
private val PINNED_TITLE = Color(0xFF000000)

/**
 * Pause before each slide; one title stays up for this plus the 420 ms slide, about 3.42 s.
 */
private const val PINNED_INTERVAL_MS = 3000L
private const val PINNED_DURATION_MS = 420

@Composable
fun QfPinnedTicker(
    titles: List<String>,
    modifier: Modifier = Modifier,
    onClick: (String) -> Unit = {},
) {
    // An empty list draws nothing, so titles[index] below always has an element to read.
    if (titles.isEmpty()) return
    // 环绕轮播：按置顶条目数循环。
    var index by remember(titles.size) { mutableIntStateOf(0) }
    val progress = remember { Animatable(0f) }
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()

    // Restarts whenever the size changes. With 3 titles, index runs 0, 1, 2, 0 and so on.
    LaunchedEffect(titles.size) {
        progress.snapTo(0f)
        // A single title has nothing to rotate to, so no animation ever runs.
        if (titles.size <= 1) return@LaunchedEffect
        while (true) {
            delay(PINNED_INTERVAL_MS)
            progress.animateTo(1f, tween(PINNED_DURATION_MS))
            index = (index + 1) % titles.size   // 环绕：自然轮转回 0
            // The snap comes after the index change so the next title appears unshifted and fully
            // opaque.
            progress.snapTo(0f)
        }
    }

    Box(modifier.fillMaxWidth().padding(top = 10.dp, bottom = 6.dp).padding(horizontal = 24.dp)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                // 按下微缩并变淡
                .graphicsLayer {
                    val s = if (pressed) 0.97f else 1f
                    scaleX = s; scaleY = s; alpha = if (pressed) 0.82f else 1f
                }
                .clip(RoundedCornerShape(8.dp))
                .background(wpCardBg())
                .border(1.dp, PINNED_STROKE, RoundedCornerShape(8.dp))
                .clickable(interactionSource = interaction, indication = null) {
                    // During a slide this is still the outgoing title, because index only changes
                    // once the animation ends.
                    titles.getOrNull(index)?.let(onClick)
                }
                .padding(vertical = 8.dp)
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Spacer(Modifier.width(4.dp))
            // 标签按自身宽度包裹
            Box(
                Modifier
                    .height(IntrinsicSize.Min)
                    .border(1.dp, PINNED_RED, RoundedCornerShape(8.dp))
                    .padding(horizontal = 7.dp, vertical = 3.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("全站置顶", color = PINNED_RED, fontSize = 13.sp, maxLines = 1)
            }
            Spacer(Modifier.width(13.dp))
            // Weight 1 gives the title all remaining width, and the fixed 18 dp height keeps the
            // row steady while the text moves.
            Box(Modifier.weight(1f).height(18.dp), contentAlignment = Alignment.CenterStart) {
                Text(
                    titles[index],
                    color = PINNED_TITLE,
                    fontSize = 12.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    // 当前项随 progress 0→1 上移一个高度并淡出，随后切到下一项并复位。
                    modifier = Modifier.graphicsLayer {
                        // At progress 0.5 the text sits half its own height higher and is half
                        // transparent.
                        translationY = -progress.value * size.height
                        alpha = 1f - progress.value
                    },
                )
            }
            Spacer(Modifier.width(4.dp))
        }
    }
}

/*
 * Emoji picker panel with a row of category tabs above an eight-column grid. The selected tab
 * index is kept in remembered state and picks which category's list the grid shows. Tapping a grid
 * cell passes that emoji string to onPick. The panel keeps no record of picks, so the caller
 * decides what to do with them.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralmevio.community.ui.theme.DS
import androidx.compose.material3.Text

/**
 * 表情选择器面板：顶部分类 TAB + 网格。
 * [onPick] 接收被选中的 emoji 字符串。
 */
@Composable
fun EmojiPanel(
    modifier: Modifier = Modifier,
    categories: List<Pair<String, List<String>>> = listOf(
        "笑脸" to EmojiData.face,
        "手势" to EmojiData.hand,
        "符号" to EmojiData.symbol,
        "其他" to EmojiData.other,
    ),
    onPick: (String) -> Unit,
) {
    // The tab index into categories starts at 0. It survives recomposition and has no key, so it
    // is not reset when a different categories list is passed in.
    var tab by remember { mutableStateOf(0) }
    // getOrNull keeps an out-of-range index from throwing. With an empty categories list, or tab 3
    // when only two categories exist, the grid simply shows nothing.
    val current = categories.getOrNull(tab)?.second ?: emptyList()

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = DS.Space.md, vertical = DS.Space.sm),
    ) {
        // 分类 TAB
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DS.Space.xs),
        ) {
            // Only the name is read here, since the emoji list is reached through current. With
            // weight(1f) the tabs share the row width equally, so the four defaults each get a
            // quarter of it, less the gaps.
            categories.forEachIndexed { i, (name, _) ->
                val selected = i == tab
                // Clipping comes before background and clickable, so the pill shape bounds both
                // the fill and the touch feedback. Because padding comes after clickable, the
                // padded area is also tappable.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(DS.Radius.pill))
                        .background(
                            if (selected) DS.Gradient.primary
                            else SolidColor(MaterialTheme.colorScheme.surfaceVariant)
                        )
                        .clickable { tab = i }
                        .padding(vertical = DS.Space.xs),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        name,
                        color = if (selected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = DS.Text.body2,
                        fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                    )
                }
            }
        }

        Spacer(Modifier.height(DS.Space.sm))

        // 表情网格
        LazyVerticalGrid(
            columns = GridCells.Fixed(8),
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // The grid is fixed at 180dp high, so a category with more rows than fit scrolls
            // inside it. Tapping a cell only calls onPick and leaves the tab unchanged.
            items(current) { emoji ->
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(RoundedCornerShape(DS.Radius.xs))
                        .clickable { onPick(emoji) },
                    contentAlignment = Alignment.Center,
                ) {
                    // Each glyph is drawn at 22sp and centred in its cell.
                    Text(emoji, fontSize = 22.sp, textAlign = TextAlign.Center)
                }
            }
        }
    }
}

/** 表情面板的四组 Unicode 表情 */
object EmojiData {
    val face = listOf(
        "😀", "😃", "😄", "😁", "😆", "😅", "🤣", "😂", "🙂", "🙃", "😉", "😊", "😇", "🥰", "😍", "🤩",
        "😘", "😋", "😜", "🤪", "🤔", "🤐", "😐", "😏", "😒", "🙄", "😬", "😴", "😷", "🥵", "🥶", "😎",
        "🤓", "😕", "😟", "😮", "😳", "🥺", "😢", "😭", "😱", "😡", "😤", "🤯",
    )
    val hand = listOf(
        "👍", "👎", "👌", "✌️", "🤞", "🤟", "🤘", "🤙", "👈", "👉", "👆", "👇", "✋", "👋", "👏", "🙌",
        "🙏", "🤝", "💪", "✍️", "👊", "🤛", "🤜", "🫶",
    )
    val symbol = listOf(
        "❤️", "🧡", "💛", "💚", "💙", "💜", "🖤", "💔", "💯", "💢", "💥", "💫", "💦", "💤", "✅", "❌",
        "⭕", "❗", "❓", "⚠️", "🔥", "✨", "⭐", "🌟",
    )
    val other = listOf(
        "🎉", "🎁", "🎈", "🏆", "🥇", "🎮", "🎵", "📱", "💻", "📷", "☕", "🍺", "🍉", "🍰", "🌹", "🌈",
        "☀️", "🌙", "🐶", "🐱", "🐼", "🚀", "💰", "📌",
    )
}

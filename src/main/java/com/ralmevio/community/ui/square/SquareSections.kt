/*
 * Small composables for the square feed's header area, plus the search inside the square.
 * EntryCard, AnnouncementSection and the two recommendation sections render from plain lists and
 * callbacks. Both recommendation sections go through the private RecommendStrip, which owns the
 * title row and the collapse switch and builds its horizontal list only while expanded. Collapse
 * state is not stored here: callers pass collapsed in and flip it in onToggle. runSearch writes
 * moment and channel results for one keyword into holders owned by the caller.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.AnnouncementOut
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.MomentOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.data.ToolOut

// 广场列表的小节：入口卡片、推荐应用条、推荐工具条（AdEntriesItem / RecommendAppsItem / RecommendToolsItem 用）。

/** 入口卡片：色块图标 + 标题 + 副标题，点击 onClick。 */
@Composable
internal fun EntryCard(icon: ImageVector, title: String, sub: String, color: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clip comes before background and clickable, so both the white fill and the touch ripple
    // follow the 14dp corners. padding comes last, which keeps the 12dp inset inside the clickable
    // area.
    Row(
        modifier.clip(RoundedCornerShape(14.dp)).background(Color.White).clickable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The same order applies on the icon: a 34dp box is clipped and filled, then padded by 7dp
        // on each side. That leaves a 20dp glyph on a 34dp rounded tile.
        Icon(icon, title, tint = Color.White, modifier = Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(color).padding(7.dp))
        Spacer(Modifier.size(10.dp))
        Column {
            Text(title, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1B2545))
            // The subtitle is capped at one line, so a long sub cannot make one card taller than
            // its neighbours.
            Text(sub, fontSize = 11.sp, color = Color(0xFF8FA0AE), maxLines = 1)
        }
    }
}

/** 折叠开关：收起 / 展开。 */
@Composable
internal fun CollapsibleHeader(collapsed: Boolean, onToggle: () -> Unit) {
    // The label names the action, not the state: a collapsed strip shows 展开 (expand), and an
    // expanded one shows 收起 (collapse).
    Text(if (collapsed) "展开" else "收起", fontSize = 12.sp, color = Color(0xFF8FA0AE),
        modifier = Modifier.clickable(onClick = onToggle).padding(horizontal = 12.dp, vertical = 4.dp))
}

/** 一条可折叠的推荐条：标题行 + 横向列表。 */
@Composable
private fun RecommendStrip(title: String, collapsed: Boolean, onToggle: () -> Unit, content: androidx.compose.foundation.lazy.LazyListScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(Modifier.fillMaxWidth().padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(title, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1B2545), modifier = Modifier.weight(1f))
            CollapsibleHeader(collapsed, onToggle)
        }
        // While collapsed, the LazyRow leaves composition entirely. Its default scroll state goes
        // with it, so the strip returns scrolled to the start after re-expanding.
        if (!collapsed) {
            Spacer(Modifier.height(4.dp))
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), content = content)
        }
    }
}

/** 推荐应用条：点应用回调 onClick。 */
@Composable
internal fun AppRecommendSection(apps: List<AppOut>, collapsed: Boolean, onToggle: () -> Unit, onClick: (AppOut) -> Unit) {
    // An empty list draws nothing at all, not even the title or the toggle.
    if (apps.isEmpty()) return
    RecommendStrip("推荐应用", collapsed, onToggle, AppRecommendRowContent(apps, onClick))
}

/** 推荐工具条：点工具回调 onClick。 */
@Composable
internal fun ToolRecommendSection(tools: List<ToolOut>, collapsed: Boolean, onToggle: () -> Unit, onClick: (ToolOut) -> Unit) {
    if (tools.isEmpty()) return
    // Items are added by count and index, with ToolItemKey(tools) supplying the keys. The toggle
    // goes through ToolRecommendToggleAction rather than onToggle directly.
    RecommendStrip("推荐工具", collapsed, ToolRecommendToggleAction(onToggle)) {
        items(tools.size, key = ToolItemKey(tools)) { i -> ToolItem(tools[i], onClick) }
    }
}

/** 公告栏：每条一行标题，点开回调 onOpen。 */
@Composable
internal fun AnnouncementSection(list: List<AnnouncementOut>, onOpen: (AnnouncementOut) -> Unit) {
    // Unlike the strips, an empty list still emits this Column, 8dp tall from its vertical
    // padding. Every title is composed at once, because this is a plain forEach and not a lazy
    // list.
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        list.forEach { a ->
            Text(a.title, fontSize = 13.sp, color = Color(0xFF3C4660), maxLines = 1,
                modifier = Modifier.fillMaxWidth().clickable { onOpen(a) }.padding(vertical = 6.dp))
        }
    }
}

/** 广场内搜索：按关键词同时搜帖子与频道。 */
internal suspend fun runSearch(
    keyword: MutableState<String>, searched: MutableState<Boolean>,
    searchMoments: MutableState<List<MomentOut>>, searchChannels: MutableState<List<Channel>>, searching: MutableState<Boolean>,
) {
    // Only surrounding whitespace is removed. A blank keyword is still sent as an empty query.
    val q = keyword.value.trim()
    // The two searches run one after the other. A failed call leaves its list holding the previous
    // results, while searched still becomes true and searching goes back to false.
    searching.value = true
    (safeCall { Repo.api.searchMoments(q) } as? ApiResult.Ok)?.let { searchMoments.value = it.data }
    (safeCall { Repo.api.searchChannels(q) } as? ApiResult.Ok)?.let { searchChannels.value = it.data }
    searched.value = true
    searching.value = false
}

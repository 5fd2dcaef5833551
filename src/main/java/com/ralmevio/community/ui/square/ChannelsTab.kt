/*
 * Renders the channel tab of the square screen. It loads every channel once through safeCall
 * around ApiClient and keeps the list, a loading flag and the search keyword in remembered state.
 * Data flows from the channel list to a keyword-filtered list and then to the section list, and
 * each step is recomputed only when its inputs change. ChannelsTab draws the header and search
 * field, then a spinner, an empty state or a LazyColumn of DataBox cards, and each DataBox draws
 * one SectionBox row per channel. Rows open the channel_detail route, while the create pill and
 * the empty-state link open channels.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.PhKind
import com.ralmevio.community.ui.common.KindPlaceholderFill
import com.ralmevio.community.ui.common.wpCardBg
import androidx.compose.material3.Text

/** 板块列表：常驻搜索框 · 新建板块入口 · 三段式分组列表。
 *  搜索在客户端过滤。
 *  - 有搜索词：扁平结果 section「搜索结果」
 *  - 无搜索词：joined/non-joined 分拆 →「我加入的」「热门板块」(member_count 倒序 top6)「全部板块」
 */


/**
 * Screen entry point; all state lives here and the private composables below only receive values
 * and callbacks.
 */
@Composable
fun ChannelsTab(nav: NavController) {
    /**
     * Starts true so the first frame shows the spinner rather than the empty state before the
     * request returns.
     */
    var loading by remember { mutableStateOf(true) }
    var channels by remember { mutableStateOf<List<Channel>>(emptyList()) }
    var keyword by remember { mutableStateOf("") }
    var loadFailed by remember { mutableStateOf(false) }
    var reloadKey by remember { mutableStateOf(0) }

    /**
     * Keyed on reloadKey, so the fetch runs when the tab enters composition and again each time
     * the retry link bumps the key.
     */
    LaunchedEffect(reloadKey) {
        loading = true
        loadFailed = false
        // An Err result clears the list and sets loadFailed, which shows the error state with a
        // retry link.
        when (val r = safeCall { loadChannels() }) {
            is ApiResult.Ok -> channels = r.data
            is ApiResult.Err -> { channels = emptyList(); loadFailed = true }
        }
        loading = false
    }

    /**
     * The keyword is used untrimmed: whitespace-only input counts as blank and shows everything,
     * but " a" only matches text that contains the space.
     */
    val filtered = remember(channels, keyword) {
        if (keyword.isBlank()) channels else channels.filter {
            // A channel matches if either its name or its intro contains the keyword, ignoring
            // case.
            it.name.contains(keyword, ignoreCase = true) || it.intro.contains(keyword, ignoreCase = true)
        }
    }

    // 三段式分组：有关键词=单段；无关键词=我加入的/热门板块/全部板块
    val sections: List<Section> = remember(filtered, keyword) {
        // While searching, all matches go into one section even when there are none, so sections
        // is not empty in that case.
        if (keyword.isNotBlank()) {
            listOf(Section("搜索结果", filtered))
        } else {
            // Joined channels are never ranked as hot; only non-joined channels compete for the
            // hot slots.
            val myJoined = filtered.filter { it.joined }
            val others = filtered.filterNot { it.joined }
            // sortedByDescending is stable, so channels with equal memberCount keep their server
            // order. For example, with 10 non-joined channels the 6 largest become hot and the
            // other 4 fall to the full list; with 5, all are hot and the full-list section is
            // dropped.
            val hotSection = others.sortedByDescending { it.memberCount }.take(6)
            // The filter below works by id, so any other channel that shares an id with a hot
            // channel is also left out of the full-list section.
            val hotIds = hotSection.map { it.id }.toSet()
            val allSection = others.filter { it.id !in hotIds }
            // Sections with no channels are skipped entirely. With no channels at all this list is
            // empty, which selects EmptySection below.
            buildList {
                if (myJoined.isNotEmpty()) add(Section("我加入的", myJoined))
                if (hotSection.isNotEmpty()) add(Section("热门板块", hotSection))
                if (allSection.isNotEmpty()) add(Section("全部板块", allSection))
            }
        }
    }

    /**
     * The grey page background shows through the gaps left by each card's top padding.
     */
    Column(
        Modifier.fillMaxSize().background(Color(0xFFF2F3F5)),
    ) {
        // 顶部：「板块」标题 + 右侧「创建频道」pill，下方常驻搜索框（背景同列表底 #F2F3F5）
        androidx.compose.foundation.layout.Row(
            Modifier.fillMaxWidth().background(wpCardBg()).padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("板块", color = Color(0xFF333333), fontSize = 19.sp, fontWeight = FontWeight.Bold)
            // The weighted spacer pushes the create pill to the right edge.
            Spacer(Modifier.weight(1f))
            // 创建频道 pill → channels 页
            androidx.compose.foundation.layout.Row(
                Modifier
                    .clip(RoundedCornerShape(50))
                    .background(MaterialTheme.colorScheme.primary)
                    .clickable { nav.navigate("channels") }
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Add, null, Modifier.size(14.dp), tint = Color.White)
                Spacer(Modifier.width(3.dp))
                Text("创建频道", color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.Medium)
            }
        }
        // Order matters here. The outer background and paddings form a white strip, and height,
        // clip and the grey background then draw a 36dp rounded pill inside it, so the strip is
        // 46dp tall in total.
        androidx.compose.foundation.layout.Row(
            Modifier
                .fillMaxWidth()
                .background(wpCardBg())
                .padding(horizontal = 12.dp)
                .padding(bottom = 10.dp)
                .height(36.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(Color(0xFFF2F3F5))
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Search, null, Modifier.size(16.dp), tint = Color(0xFF999999))
            Spacer(Modifier.width(7.dp))
            // Each keystroke updates keyword, which in turn recomputes filtered and sections.
            BasicTextField(
                value = keyword, onValueChange = { keyword = it },
                modifier = Modifier.weight(1f),
                textStyle = TextStyle(color = Color(0xFF333333), fontSize = 13.sp),
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                singleLine = true,
                decorationBox = { inner ->
                    if (keyword.isEmpty()) Text("搜索频道", color = Color(0xFF999999), fontSize = 13.sp)
                    inner()
                },
            )
            // The clear icon appears only when there is text. Tapping it resets keyword, which
            // restores the grouped view.
            if (keyword.isNotEmpty()) {
                Icon(Icons.Filled.Close, null, Modifier.size(15.dp).clickable { keyword = "" },
                    tint = Color(0xFF999999))
            }
        }

        when {
            // Loading is checked first, so the empty state cannot flash while the request is still
            // running.
            loading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator(Modifier.size(28.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.5.dp)
            }
            loadFailed -> Column(
                Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text("加载失败", color = Color(0xFF999999), fontSize = 13.5.sp)
                Spacer(Modifier.height(10.dp))
                Text("重试", modifier = Modifier.clickable { reloadKey++ },
                    color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }
            sections.isEmpty() -> EmptySection(keyword) { nav.navigate("channels") }
            else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 90.dp)) {
                // Section names are distinct constants, which keeps these LazyColumn keys unique.
                items(sections, key = { it.name }) { sec -> DataBox(sec, nav) }
            }
        }
    }
}

/** dataBox：每段一个整卡 wpCardBg + dataTit 段标题（name + 计数） */
@Composable
internal fun DataBox(section: Section, nav: NavController) {
    // The top padding is applied before the background, so a 10dp grey gap separates consecutive
    // cards.
    Column(Modifier.fillMaxWidth().padding(top = 10.dp).background(wpCardBg())) {
        androidx.compose.foundation.layout.Row(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the title take the free space, which pins the count to the right.
            Text(section.name, color = Color(0xFF333333), fontSize = 15.sp, fontWeight = FontWeight.Bold,
                maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            // The count is the size of this section's list, not the total number of channels.
            Text("${section.subList.size} 个", color = Color(0xFF999999), fontSize = 11.5.sp)
        }
        // Only the last row is flagged, so SectionBox can omit the trailing gap after it.
        section.subList.forEachIndexed { i, c ->
            SectionBox(c, i == section.subList.lastIndex) { nav.navigate("channel_detail/${c.id}") }
        }
    }
}

/** subTagItem：圆 42 头像 + 名(14.5 boldish) + 帖子/成员/intro + 已加入 tag + chevron */
@Composable
private fun SectionBox(channel: Channel, isLast: Boolean, onClick: () -> Unit) {
    // The outer padding gives the row a margin. The clip comes before clickable so the ripple
    // stays inside the rounded corners, and the inner padding then spaces the content.
    androidx.compose.foundation.layout.Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFF7F8FA))
            .clickable(onClick = onClick)
            .padding(horizontal = 11.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(42.dp).clip(CircleShape), contentAlignment = Alignment.Center) {
            // A blank image string falls back to a gradient circle with the channel placeholder
            // glyph.
            if (channel.image.isNotBlank()) {
                AsyncImage(
                    model = ApiClient.absUrl(channel.image), contentDescription = null,
                    modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
                )
            } else {
                Box(
                    Modifier.fillMaxSize().background(
                        androidx.compose.ui.graphics.Brush.linearGradient(listOf(Color(0xFF5B8DEF), Color(0xFF7BA7F5)))
                    ),
                    contentAlignment = Alignment.Center,
                ) { KindPlaceholderFill(PhKind.CHANNEL, tintOverride = Color.White) }
            }
        }
        Spacer(Modifier.width(11.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(channel.name, color = Color(0xFF23262D), fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(4.dp))
            androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${channel.postCount} 帖子", color = Color(0xFF9096A3), fontSize = 11.5.sp)
                Text(" · ", color = Color(0xFFC5C9D2), fontSize = 11.5.sp)
                Text("${channel.memberCount} 人", color = Color(0xFF9096A3), fontSize = 11.5.sp)
                if (channel.intro.isNotBlank()) {
                    // With fill = false, a short intro stays at its natural width, while a long
                    // one is limited to the remaining width and ends with an ellipsis.
                    Text(" · ${channel.intro}", modifier = Modifier.weight(1f, fill = false),
                        color = Color(0xFFC5C9D2), fontSize = 11.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        Spacer(Modifier.width(8.dp))
        // The joined tag is added only for joined channels, so rows in the hot and full-list
        // sections never show it.
        if (channel.joined) {
            Box(
                Modifier.clip(RoundedCornerShape(6.dp)).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                contentAlignment = Alignment.TopStart,
            ) { Text("已加入", color = MaterialTheme.colorScheme.primary, fontSize = 9.5.sp, fontWeight = FontWeight.Medium) }
            Spacer(Modifier.width(4.dp))
        }
        Icon(Icons.Filled.ChevronRight, null, Modifier.size(17.dp), tint = Color(0xFFC5C9D2))
    }
    // 子项之间 2dp 间距，段尾不加
    if (!isLast) Spacer(Modifier.height(2.dp))
}

@Composable
private fun EmptySection(keyword: String, onCreate: () -> Unit) {
    Column(
        Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(Icons.Filled.Explore, null, Modifier.size(52.dp), tint = Color(0xFFCCCCCC))
        Spacer(Modifier.height(14.dp))
        // The message depends on whether a non-blank keyword was passed.
        Text(if (keyword.isBlank()) "还没有板块" else "没有找到「$keyword」",
            color = Color(0xFF999999), fontSize = 13.5.sp)
        Spacer(Modifier.height(10.dp))
        // This link reuses the same callback target as the create pill in the header.
        Text("去创建频道 →", modifier = Modifier.clickable(onClick = onCreate),
            color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

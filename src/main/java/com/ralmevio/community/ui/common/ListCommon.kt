/*
 * Provides the shared Compose building blocks for list screens: a width-capped centred container,
 * a top bar, a tab strip, a sort bar, two card styles built on one card shell, a loading skeleton,
 * an empty state and a footer. None of these pieces hold state of their own. Every selected index,
 * flag and handler comes from the caller, and each tap is passed back through a callback so the
 * caller decides the new state. AppListCard and ResListCard hand their outer shape, shadow and
 * card click to ListCard and fill only the row inside it. ListFooter draws nothing for an empty
 * list, leaving that case to ListEmpty, so the two never appear together.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 列表页共用组件：外层容器、顶部导航、分类 Tab、排序栏、列表卡片、骨架屏、空态与页脚。
 */

// 列表页布局常量
private val LcGap = 16.dp        // 左右留白
private val LcCardGap = 14.dp    // 卡片间距
private val MaxCardW = 720.dp    // 列表容器最大宽度

/**
 * 列表外层容器：整体水平居中 + 限宽 + 左右留白。
 */
@Composable
fun ListContainer(content: @Composable ColumnScope.() -> Unit) {
    // The outer Box spans the full width and centres the Column, so on screens wider than 720dp
    // the leftover space is split evenly on both sides.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopCenter
    ) {
        // Modifier order matters here: widthIn caps the column at 720dp before the 16dp horizontal
        // padding is applied, so content is at most 720 − 32 = 688dp wide. On a 400dp-wide screen
        // the column is 400dp and the content gets 368dp.
        Column(
            modifier = Modifier
                .widthIn(max = MaxCardW)
                .fillMaxWidth()
                .padding(horizontal = LcGap),
            content = content
        )
    }
}

/** 列表页顶部导航：左返回 + 标题 + 右搜索。 */
@Composable
fun ListTopBar(
    title: String,
    onBack: () -> Unit,
    onSearch: () -> Unit
) {
    // Because the status-bar inset padding comes before height(56.dp), the row's total height is
    // the inset plus 56dp (for example 24dp + 56dp = 80dp). The buttons and title are laid out in
    // the lower 56dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            // 内容下移避开状态栏
            .windowInsetsPadding(WindowInsets.statusBars)
            .height(56.dp)
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both icon buttons pass their click straight to the caller, and each icon is drawn at
        // 22dp inside the button's own touch target.
        IconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
                tint = ListDS.textMain,
                modifier = Modifier.size(22.dp)
            )
        }
        // weight(1f) gives the title all the width left between the two buttons, which pushes the
        // search button to the right edge.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = ListDS.textMain,
            fontSize = 17.sp,
            fontWeight = FontWeight.Medium
        )
        IconButton(onClick = onSearch) {
            Icon(
                imageVector = Icons.Filled.Search,
                contentDescription = "搜索",
                tint = ListDS.textMain,
                modifier = Modifier.size(22.dp)
            )
        }
    }
}

/**
 * 纯文字轻量 Tab：
 * 选中文字深灰 + 600 字重 + 下方 2dp 主色渐变下划线胶囊；未选中灰色。
 */
@Composable
fun CategoryTabs(
    items: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit
) {
    // The fixed 44dp height holds the text plus the 3dp gap and 2dp underline. Tabs are spaced
    // 20dp apart and scroll sideways when they do not fit.
    LazyRow(
        modifier = Modifier.fillMaxWidth().height(44.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Items are keyed by index, so a tab's identity follows its position. The index i is
        // compared with selected to find the active tab, and a selected value outside 0 until
        // items.size leaves every tab inactive.
        items(items.size, key = { it }) { i ->
            val active = i == selected
            // The spoken description adds a selected suffix for the active tab, alongside the
            // selected semantics flag set below it.
            val tabCd = if (active) "${items[i]}，已选中" else items[i]
            // 无障碍：角色、描述与选中态
            Column(
                modifier = Modifier
                    .clickable { onSelect(i) }
                    .semantics {
                        // Role.Tab together with the selected flag lets accessibility services
                        // announce each entry as a tab and say which one is current.
                        role = Role.Tab
                        contentDescription = tabCd
                        this.selected = active
                    },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    items[i],
                    color = if (active) ListDS.textMain else ListDS.textHint,
                    fontSize = 14.5.sp,
                    fontWeight = if (active) FontWeight.W600 else FontWeight.Normal
                )
                Spacer(Modifier.height(3.dp))
                // The underline box is always laid out and is only transparent when inactive, so
                // every tab keeps the same 3dp + 2dp below its text and nothing shifts when the
                // selection changes.
                Box(
                    modifier = Modifier
                        .size(10.dp, 2.dp)
                        .clip(CircleShape)
                        .background(
                            if (active)
                                Brush.horizontalGradient(ListDS.primaryGradient)
                            else
                                Brush.horizontalGradient(listOf(Color.Transparent, Color.Transparent))
                        )
                )
            }
        }
    }
}

/**
 * 排序栏：右对齐的选项标签，选项之间以 | 分隔。
 */
@Composable
fun SortBar(
    options: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().height(38.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each option becomes a clickable label, and Arrangement.End keeps the whole group against
        // the right edge.
        options.forEachIndexed { i, label ->
            val active = i == selected
            // Clip comes before clickable so the press ripple stays inside the pill shape, and
            // padding comes after clickable so the padded area can also be tapped.
            Text(
                label,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .clickable { onSelect(i) }
                    .padding(horizontal = 9.dp, vertical = 5.dp),
                color = if (active) ListDS.primary else ListDS.textHint,
                fontSize = 13.sp,
                fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal
            )
            // A divider follows every option except the last. For three options, separators come
            // after indexes 0 and 1 only, giving A | B | C.
            if (i < options.size - 1) {
                Text("|", color = Color(0xFFE5E7EB), fontSize = 10.sp)
            }
        }
    }
}

/**
 * 列表卡片外壳：卡片背景 + 14dp 圆角 + 柔和阴影，内部为横向内容行。
 * 由 [AppListCard] / [ResListCard] 复用，调用方传卡片内一行里的图标与文字区。
 */
@Composable
fun ListCard(
    height: Int,
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit
) {
    // One shape instance is shared by the shadow and the clip, so both follow the same 14dp
    // corners.
    val cardShape = RoundedCornerShape(14.dp)
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // The shadow is drawn before clipping so it stays visible outside the card, and clip comes
        // before background and clickable so the fill and ripple are rounded. Padding is applied
        // last so the whole card, including its 10dp margin, responds to taps. height is a plain
        // integer converted to dp, so 68 becomes 68dp with 48dp left for content after padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(height.dp)
                .shadow(2.dp, cardShape, ambientColor = Color(0x0A000000), spotColor = Color(0x14000000))
                .clip(cardShape)
                .background(wpCardBg())
                .clickable(onClick = onClick)
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) { content() }
    }
}

/**
 * 应用风格列表卡片：图标 + 名称/简介 + 右侧按钮。
 *
 * - [bookmarked] 为 true 时图标右上角显示收藏星标
 * - [buttonEnabled] 为 false 时按钮置灰且不可点击
 * - [buttonPrimary] 为 true 时按钮主色实心白字，否则淡主色底主色字
 */
@Composable
fun AppListCard(
    id: Int,
    name: String,
    icon: String,
    meta: String,
    buttonText: String,
    buttonEnabled: Boolean,
    buttonPrimary: Boolean,
    bookmarked: Boolean,
    onOpen: () -> Unit,
    onButton: () -> Unit
) {
    // A card height of 68 leaves 48dp inside the 10dp padding, which fits both the 44dp icon and
    // the 36dp button.
    ListCard(height = 68, onClick = onOpen) {
        // 图标：有 icon → 图片；无 icon → PhKind.APP 占位图；收藏角标盖右上
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(ListDS.primarySoft),
            contentAlignment = Alignment.Center
        ) {
            // A blank icon string, including one made only of spaces, shows the app placeholder
            // and skips the image load. Otherwise the path goes through ApiClient.absUrl before
            // loading.
            if (icon.isBlank()) {
                KindPlaceholderFill(PhKind.APP)
            } else {
                AsyncImage(
                    model = ApiClient.absUrl(icon),
                    contentDescription = null,
                    modifier = Modifier.size(44.dp).clip(RoundedCornerShape(11.dp)),
                    contentScale = ContentScale.Crop
                )
            }
            // The star is declared after the image, so it draws on top of it, placed at the icon
            // box's top-right corner on a card-coloured disc.
            if (bookmarked) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(16.dp)
                        .clip(CircleShape)
                        .background(wpCardBg()),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Filled.Star,
                        contentDescription = null,
                        tint = ListDS.primary,
                        modifier = Modifier.size(11.dp)
                    )
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        // 文字区：名称 + 简介，各单行省略
        Column(modifier = Modifier.weight(1f)) {
            Text(
                name,
                color = ListDS.textMain,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(5.dp))
            Text(
                meta,
                color = ListDS.textSub,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        Spacer(Modifier.width(10.dp))
        // 按钮：不可用 → 灰；主按钮 → 主色实心；否则 → 淡主色
        Box(
            modifier = Modifier
                .height(36.dp)
                .widthIn(min = 62.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(
                    when {
                        // Disabled is checked first, so a disabled button is grey even when
                        // buttonPrimary is true. The text colour below follows the same order.
                        !buttonEnabled -> Color(0xFFF3F4F6)
                        buttonPrimary -> ListDS.primary
                        else -> ListDS.primarySoft
                    }
                )
                .clickable(enabled = buttonEnabled, onClick = onButton)
                .padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                buttonText,
                color = when {
                    !buttonEnabled -> ListDS.textHint
                    buttonPrimary -> Color.White
                    else -> ListDS.primary
                },
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1
            )
        }
    }
}

/**
 * 资源风格列表卡片：资源图标（图片预览 / 矢量图标） + 名称/简介 + 右侧「查看」按钮。
 *
 * - 非付费（[isPaid]=false）→ 左下角绿色「免费」徽章
 * - [bookmarked] 收藏 → 右上角圆形收藏星标
 */
@Composable
fun ResListCard(
    id: Int,
    name: String,
    meta: String,
    cover: String,
    resType: String,
    isPaid: Boolean,
    bookmarked: Boolean,
    onOpen: () -> Unit
) {
    ListCard(height = 76, onClick = onOpen) {
        // 图标：有 cover 且非链接 → 图片预览；否则 → 按类型的矢量图标；左下角免费徽章 / 右上角收藏标
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(ResTypeStyle.bg(resType)),
            contentAlignment = Alignment.Center
        ) {
            // A link resource never shows its cover, even when one is set. It falls back to the
            // type icon, as does any resource with a blank cover, and that icon is tinted by
            // ResTypeStyle.fg(resType).
            if (cover.isNotBlank() && resType != "link") {
                AsyncImage(
                    model = ApiClient.absUrl(cover),
                    contentDescription = null,
                    modifier = Modifier.size(56.dp).clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Crop
                )
            } else {
                Icon(
                    imageVector = ResTypeStyle.icon(resType),
                    contentDescription = null,
                    tint = ResTypeStyle.fg(resType),
                    modifier = Modifier.size(25.dp)
                )
            }
            // The badge sits at the bottom-left. Its 12dp bottom-start corner matches the icon
            // box's corner radius, while the 6dp top-end corner gives it a tab shape.
            if (!isPaid) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .clip(RoundedCornerShape(topEnd = 6.dp, bottomStart = 12.dp))
                        .background(ListDS.green)
                        .padding(horizontal = 4.dp, vertical = 1.dp)
                ) {
                    Text("免费", color = Color.White, fontSize = 7.5.sp, fontWeight = FontWeight.Bold)
                }
            }
            // As the last child of the Box, the star draws above the image and badge, on a 15dp
            // disc that is slightly smaller than the app card's 16dp one.
            if (bookmarked) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(15.dp)
                        .clip(CircleShape)
                        .background(wpCardBg()),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Filled.Star,
                        contentDescription = null,
                        tint = ListDS.primary,
                        modifier = Modifier.size(10.dp)
                    )
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(name, color = ListDS.textMain, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(5.dp))
            Text(meta, color = ListDS.textSub, fontSize = 12.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.width(10.dp))
        // 「查看」按钮（淡主色）
        Box(
            modifier = Modifier
                .height(34.dp)
                .widthIn(min = 56.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(ListDS.primarySoft)
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            // The 查看 label has no click handler of its own, so a tap on it reaches the card's
            // onOpen.
            Text("查看", color = ListDS.primary, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * 列表骨架屏（灰色渐变占位块）：首次加载时占位。
 * [cardHeight] 为占位卡片高度（与真实卡片一致，如 app 68 / 资源 76）。
 */
@Composable
fun ListSkeleton(count: Int = 6, cardHeight: Int = 96) {
    // A single gradient brush is built per call and reused by every placeholder block in every
    // row.
    val skelBg = Brush.linearGradient(
        listOf(Color(0xFFF3F4F6), Color(0xFFE9EAEE), Color(0xFFF3F4F6))
    )
    Column(modifier = Modifier.fillMaxWidth()) {
        // count rows are emitted, each followed by a 14dp gap, including the last one. A count of
        // zero or less gives an empty column.
        repeat(count) {
            // The icon placeholder is 64dp only when cardHeight is at least 96. The default 96
            // therefore gets 64dp, while the 68 and 76 used by the real cards get 56dp.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cardHeight.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(wpCardBg())
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 图标、两行文字与按钮的灰色渐变占位块
                Box(modifier = Modifier.size(if (cardHeight >= 96) 64.dp else 56.dp).clip(RoundedCornerShape(14.dp)).background(skelBg))
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The two text bars take 55% and 38% of the text column's width, imitating a
                    // longer name line above a shorter meta line.
                    Box(modifier = Modifier.fillMaxWidth(0.55f).height(15.dp).clip(RoundedCornerShape(5.dp)).background(skelBg))
                    Box(modifier = Modifier.fillMaxWidth(0.38f).height(11.dp).clip(RoundedCornerShape(5.dp)).background(skelBg))
                }
                Spacer(Modifier.width(10.dp))
                // The 62dp × 36dp block matches the minimum width and the height of the
                // AppListCard button.
                Box(modifier = Modifier.width(62.dp).height(36.dp).clip(RoundedCornerShape(10.dp)).background(skelBg))
            }
            Spacer(Modifier.height(LcCardGap))
        }
    }
}

/** 空态：圆底图标 + 提示文字（默认「暂无内容」）。 */
@Composable
fun ListEmpty(text: String = "暂无内容") {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 60.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 空态图标：浅灰圆底 + 收件箱图标
        Box(modifier = Modifier.size(72.dp).clip(CircleShape).background(Color(0xFFF7F8FA)),
            contentAlignment = Alignment.Center) {
            Icon(imageVector = Icons.Filled.Inbox, contentDescription = null,
                modifier = Modifier.size(34.dp), tint = Color(0xFFCBD0D8))
        }
        Spacer(Modifier.height(14.dp))
        // The message uses the same hint colour as inactive tabs and sort options.
        Text(text, color = ListDS.textHint, fontSize = 14.sp)
    }
}

/**
 * 列表页脚：「加载中…」/「— 已经到底啦 —」。
 * 列表为空时完全不渲染（空态统一由 [ListEmpty] 呈现，避免重叠）。
 */
@Composable
fun ListFooter(loading: Boolean, hasMore: Boolean, isEmpty: Boolean) {
    // Returning before the Box means an empty list gets no footer at all, not even its 18dp
    // padding.
    if (isEmpty) return
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 18.dp),
        contentAlignment = Alignment.Center
    ) {
        // loading is checked first, so the spinner shows even when hasMore is false. When not
        // loading and more pages remain, the Box stays empty but still takes 36dp of height from
        // its vertical padding.
        if (loading) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 1.8.dp, color = ListDS.primary)
                Spacer(Modifier.width(7.dp))
                Text("加载中…", color = ListDS.textHint, fontSize = 12.sp)
            }
        } else if (!hasMore) {
            Text("— 已经到底啦 —", color = Color(0xFFCBD0D8), fontSize = 11.5.sp)
        }
    }
}

/** 空态（= ListEmpty，可带外层 modifier） */
@Composable
fun EmptyBox(text: String, modifier: Modifier = Modifier) = Box(modifier) { ListEmpty(text) }

/** 列表行骨架（放在 ListContainer 里） */
@Composable
fun ListRowSkeleton() = ListSkeleton()

/** 图标空态：图标 + 标题 + 副标题 + 可选操作按钮 */
@Composable
fun IconEmptyState(
    icon: ImageVector,
    title: String,
    subtitle: String,
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 60.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(modifier = Modifier.size(72.dp).clip(CircleShape).background(Color(0xFFF7F8FA)),
            contentAlignment = Alignment.Center) {
            Icon(icon, contentDescription = null, tint = ListDS.textHint, modifier = Modifier.size(34.dp))
        }
        Spacer(Modifier.height(14.dp))
        Text(title, color = ListDS.textMain, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(subtitle, color = ListDS.textHint, fontSize = 13.sp)
        if (actionText != null && onAction != null) {
            Spacer(Modifier.height(16.dp))
            Box(
                Modifier.clip(RoundedCornerShape(20.dp)).background(ListDS.primary)
                    .clickable(onClick = onAction).padding(horizontal = 20.dp, vertical = 8.dp)
            ) { Text(actionText, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Medium) }
        }
    }
}

/** 通用白卡片：圆角 + 软阴影 + 内边距 */
@Composable
fun AppCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Box(
        modifier.fillMaxWidth().qfSoftShadow(14).clip(RoundedCornerShape(14.dp))
            .background(wpCardBg()).padding(14.dp)
    ) { content() }
}

/** 小标签 */
@Composable
fun TagChip(text: String) {
    Box(
        Modifier.clip(RoundedCornerShape(6.dp)).background(ListDS.primarySoft)
            .padding(horizontal = 8.dp, vertical = 2.dp)
    ) { Text(text, color = ListDS.primary, fontSize = 11.sp) }
}

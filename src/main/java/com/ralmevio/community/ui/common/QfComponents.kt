/*
 * Provides stateless Compose building blocks for the app's list and home screens: a title bar with
 * optional scan and search icons, a horizontally scrolling category tab strip, app list rows, grid
 * cells, a recommendation card with a HOT badge, and loading skeleton rows. Each component takes
 * plain values and callbacks and holds no state beyond remembered interaction sources and scroll
 * state. Clickable areas turn off the default ripple with `indication = null` and pass the same
 * `MutableInteractionSource` to `qfPressModifier`, so that modifier can react to the presses the
 * clickable reports. Icons are drawn with Canvas lines and circles sized relative to the canvas,
 * so they scale with the 22dp box.
 */
package com.ralmevio.community.ui.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/** 公共 UI 组件：顶部标题栏、分类 tab 条、应用列表行与宫格单元、推荐卡片、HOT 标签、骨架行。 */

/**
 * 顶部标题栏：SURFACE 底、左侧粗体大标题（26sp，单行省略）；右侧可选扫一扫与搜索图标按钮，对应回调非空时才显示。
 */
@Composable
fun QfTopBar(
    brand: String,
    modifier: Modifier = Modifier,
    onSearchClick: (() -> Unit)? = null,
    /** 右侧扫一扫图标按钮的点击；为 null 时不显示 */
    onExtraClick: (() -> Unit)? = null
) {
    // The row's horizontal padding is uneven, 16dp at the start and 10dp at the end, because the
    // 52dp icon buttons on the right already carry their own inner space.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(QfSpec.SURFACE)
            .padding(start = 16.dp, top = 6.dp, end = 10.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // `weight(1f)` gives the title all width left after the optional icon buttons, so a long
        // brand name is ellipsized rather than pushing the icons off screen.
        Text(
            text = brand,
            modifier = Modifier.weight(1f),
            color = QfSpec.TITLE_BLACK,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // 扫一扫图标：矢量绘制，无填充
        onExtraClick?.let { onExtra ->
            QfIconButton(onClick = onExtra) {
                // Every length below is a fraction of `s`, the smaller canvas side. With `s = 100`
                // px: stroke 8.5, arm 20, inset `i + o = 24`, so the corners sit at (24,24),
                // (76,24), (24,76) and (76,76), each with two 20 px arms pointing inward.
                Canvas(modifier = Modifier.size(22.dp)) {
                    val s = size.minDimension
                    val inner = QfSpec.TEXT_PRIMARY
                    val stroke = s * 0.085f
                    val arm = s * 0.20f
                    val i = s * 0.18f
                    val o = s * 0.06f
                    val g = s * 0.10f
                    // 四角 L 形角标
                    val tl = Offset(i + o, i + o)
                    val tr = Offset(s - i - o, i + o)
                    val bl = Offset(i + o, s - i - o)
                    val br = Offset(s - i - o, s - i - o)
                    // The eight lines that follow come in pairs, one horizontal and one vertical
                    // arm per corner. Arms grow toward the centre, so the signs flip for the right
                    // (`-arm` on x) and bottom (`-arm` on y) corners.
                    drawLine(
                        inner,
                        tl,
                        Offset(tl.x + arm, tl.y),
                        stroke,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        inner,
                        tl,
                        Offset(tl.x, tl.y + arm),
                        stroke,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        inner,
                        Offset(tr.x, tr.y),
                        Offset(tr.x - arm, tr.y),
                        stroke,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        inner,
                        Offset(tr.x, tr.y),
                        Offset(tr.x, tr.y + arm),
                        stroke,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        inner,
                        Offset(bl.x, bl.y),
                        Offset(bl.x + arm, bl.y),
                        stroke,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        inner,
                        Offset(bl.x, bl.y),
                        Offset(bl.x, bl.y - arm),
                        stroke,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        inner,
                        Offset(br.x, br.y),
                        Offset(br.x - arm, br.y),
                        stroke,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        inner,
                        Offset(br.x, br.y),
                        Offset(br.x, br.y - arm),
                        stroke,
                        cap = StrokeCap.Round
                    )
                    // 四边内侧的短扫描线
                    drawLine(
                        inner,
                        Offset(s * 0.5f - g, tl.y + g),
                        Offset(s * 0.5f + g, tl.y + g),
                        stroke * 0.9f,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        inner,
                        Offset(tl.x + g, s * 0.5f - g),
                        Offset(tl.x + g, s * 0.5f + g),
                        stroke * 0.9f,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        inner,
                        Offset(tr.x - g, s * 0.5f - g),
                        Offset(tr.x - g, s * 0.5f + g),
                        stroke * 0.9f,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        inner,
                        Offset(s * 0.5f - g, bl.y - g),
                        Offset(s * 0.5f + g, bl.y - g),
                        stroke * 0.9f,
                        cap = StrokeCap.Round
                    )
                }
            }
        }
        // 搜索图标（矢量放大镜，无填充、无按钮底色）
        onSearchClick?.let { onClick ->
            QfIconButton(onClick = onClick) {
                // The search icon appears only when `onSearchClick` is non-null, and it always
                // sits to the right of the scan icon because of the order of these two blocks.
                QfSearchGlyph(stroke = true)
            }
        }
    }
}

/** 52dp 无底框方形触控区 + 点击收缩，承载顶部栏图标。 */
@Composable
private fun QfIconButton(onClick: () -> Unit, content: @Composable () -> Unit) {
    // One remembered source is shared by the press modifier and the clickable, so the press
    // feedback sees the same touches that trigger `onClick`.
    val source = remember { MutableInteractionSource() }
    // The 52dp hit area is larger than the 22dp glyph it centres, which gives a bigger touch
    // target without changing the drawing.
    Box(
        modifier = Modifier
            .size(52.dp)
            .then(qfPressModifier(source))
            .clickable(interactionSource = source, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center
    ) { content() }
}

/** 矢量放大镜：描边圆 + 圆角手柄，无填充。 */
@Composable
private fun QfSearchGlyph(stroke: Boolean) {
    Canvas(modifier = Modifier.size(22.dp)) {
        val inner = QfSpec.TEXT_PRIMARY
        // Measured on a 100 px canvas: the ring has radius 30, centred at (44,44), with a 9 px
        // stroke.
        val r = size.minDimension * 0.30f
        val cx = size.width * 0.44f
        val cy = size.height * 0.44f
        drawCircle(
            color = inner,
            radius = r, center = Offset(cx, cy),
            style = Stroke(width = size.minDimension * 0.09f)
        )
        // The handle starts at 0.72 of the radius along the diagonal, at (65.6,65.6), just past
        // the ring's edge at about (65.2,65.2). It runs to (94,94) with a round cap.
        val d = r * 0.72f
        drawLine(
            color = inner,
            start = Offset(cx + d, cy + d), end = Offset((size.width * 0.94f), (size.height * 0.94f)),
            strokeWidth = size.minDimension * 0.09f, cap = StrokeCap.Round
        )
    }
}

/**
 * 一级分类 tab 条：横向可滚动，各项为等宽 72dp 槽，文字由 [QfTabText] 绘制；
 * 选中项下方显示 [QfPenUnderlineAnimated] 下划线。
 */
@Composable
fun QfTabBar(
    tabs: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Scroll state is remembered here, so the strip keeps its scroll offset across recompositions.
    // It does not scroll to the selected tab on its own.
    val scroll = rememberScrollState()
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(scroll)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // `selectedIndex` is only compared for equality. An index outside `tabs` simply highlights
        // nothing.
        tabs.forEachIndexed { i, t ->
            val selected = i == selectedIndex
            // This `remember` runs inside the loop, so each source is tied to the tab's position
            // in `tabs`. When the list changes, sources stay with positions, not with labels.
            val a11y = remember { MutableInteractionSource() }
            // `width(72.dp)` comes before `padding`, so the 72dp slot includes the 6dp gap. Every
            // tab after the first has 66dp for its content, while the first has the full 72dp.
            Box(
                modifier = Modifier
                    .width(72.dp)
                    .padding(start = if (i == 0) 0.dp else 6.dp)
                    .clickable(interactionSource = a11y, indication = null) { onSelect(i) },
                contentAlignment = Alignment.BottomCenter
            ) {
                Column(
                    modifier = Modifier.padding(vertical = 12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // `QfTabText` gets the selected flag and handles any styling difference. This
                    // function only decides which tab is selected and routes clicks through
                    // `onSelect`.
                    QfTabText(
                        text = t,
                        selected = selected,
                    )
                    Spacer(Modifier.height(2.dp))
                    // 固定高度槽：未选项也占位，切换 tab 时文字不上下跳动
                    val underlineH = 14.dp
                    Box(
                        modifier = Modifier.height(underlineH),
                        contentAlignment = Alignment.TopStart
                    ) {
                        if (selected) {
                            // The underline is composed only for the selected tab. Switching tabs
                            // removes it from the old slot and creates it in the new one.
                            QfPenUnderlineAnimated(
                                active = true,
                                width = 72.dp,
                                height = underlineH
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * 应用列表行：圆角图标槽（有 iconUrl 时加载网络图，否则显示占位内容与名称首字）、粗体名称 + 可选分类徽章、
 * 可选描述与 meta、右侧「下载」胶囊按钮；整行可点，底部一道缩进分隔线。
 */
@Composable
fun QfAppRow(
    name: String,
    desc: String,
    iconUrl: String?,
    category: String?,
    meta: String? = null,        // 可选的次要信息，有值时显示为单行淡色文字
    onDownload: () -> Unit,
    onClick: () -> Unit,
    iconPlaceholder: @Composable () -> Unit = {}
) {
    // The same source drives both the row's press modifier and its clickable, as in
    // `QfIconButton`.
    val source = remember { MutableInteractionSource() }
    val press = qfPressModifier(source)
    Column(
        modifier = Modifier.fillMaxWidth().background(QfSpec.PAGE_BG),
        horizontalAlignment = Alignment.Start
    ) {
        // The padding comes after `clickable`, so the 14dp and 16dp margins are part of the touch
        // area. A tap anywhere in the row except the download pill calls `onClick`.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(press)
                .clickable(interactionSource = source, indication = null) { onClick() }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 图标槽 56dp 圆角 16dp 品牌浅色底
            Box(
                modifier = Modifier.size(56.dp).clip(RoundedCornerShape(16.dp)).background(QfSpec.BRAND_LIGHT),
                contentAlignment = Alignment.Center
            ) {
                // A blank URL is treated like null, so an empty string falls through to the
                // placeholder branch instead of asking Coil to load it.
                if (!iconUrl.isNullOrBlank()) {
                    AsyncImage(model = iconUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    // The caller's placeholder and the first character of `name` are both centred
                    // in the same Box. The letter is drawn last, so it appears on top of whatever
                    // the placeholder draws.
                    iconPlaceholder()
                    Text(name.take(1), color = QfSpec.BRAND, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The name takes the remaining width and is limited to one line. The category
                    // chip after it is therefore never squeezed out, and a long name gets an
                    // ellipsis instead.
                    Text(
                        text = name, modifier = Modifier.weight(1f),
                        color = QfSpec.TEXT_PRIMARY, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis, maxLines = 1
                    )
                    // 分类徽章与名称同行右端
                    if (!category.isNullOrBlank()) {
                        Spacer(Modifier.width(6.dp))
                        QfCategoryChip(category)
                    }
                }
                // The description is a non-null parameter, so only blank text hides it together
                // with its 2dp spacer.
                if (desc.isNotBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(desc, color = QfSpec.TEXT_HINT, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
                // 次要 meta 仅有值时显示
                if (!meta.isNullOrBlank()) {
                    Spacer(Modifier.height(2.dp))
                    // Unlike the description, the meta line sets `maxLines` but no overflow style,
                    // so extra text is clipped rather than ellipsized.
                    Text(
                        text = meta, color = QfSpec.TEXT_HINT, fontSize = 11.sp, maxLines = 1
                    )
                }
            }
            Spacer(Modifier.width(10.dp))
            val dlSource = remember { MutableInteractionSource() }
            // Clip comes before background and clickable, so both the fill and the touch region
            // follow the 15dp-radius pill. A height of 30dp with radius 15dp makes fully round
            // ends. Because this inner clickable handles its own taps, tapping the pill calls
            // `onDownload` and not the row's `onClick`.
            Box(
                modifier = Modifier
                    .height(30.dp)
                    .then(qfPressModifier(dlSource))
                    .clip(RoundedCornerShape(15.dp))
                    .background(QfSpec.BTN_BG)
                    .clickable(interactionSource = dlSource, indication = null) { onDownload() }
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center
            ) { Text("下载", color = QfSpec.BTN_TEXT, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
        }
        // 细分隔线：左侧缩进到标题起点（16+56+10=82dp），右侧留 16dp
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 82.dp, end = 16.dp)
                .height(1.dp)
                .background(Color(0x0F000000.toInt()))
        )
    }
}

/** 分类小徽章：白色粗体小字，圆角色块底。 */
@Composable
fun QfCategoryChip(text: String, color: Color = Color(0xFF7A8794)) {
    // The chip's colour defaults to a fixed grey but can be overridden. The text stays white
    // whatever background the caller picks.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(color)
            .padding(horizontal = 6.dp, vertical = 1.dp)
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

/**
 * 宫格单元：圆角图标槽 + 居中粗体名称 + 底部圆角「下载」按钮；整格可点。
 */
@Composable
fun QfAppGridCell(
    name: String,
    iconUrl: String?,
    onDownload: () -> Unit,
    onClick: () -> Unit,
    cellWidth: Dp = 60.dp
) {
    val source = remember { MutableInteractionSource() }
    // The whole column is clickable, but the download button below handles its own taps. So only
    // taps on the icon, the name or the gaps reach `onClick`.
    Column(
        modifier = Modifier
            .width(cellWidth)
            .then(qfPressModifier(source))
            .clickable(interactionSource = source, indication = null) { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With the default 60dp `cellWidth`, the 44dp icon leaves 8dp on each side and the 50dp
        // button leaves 5dp. A `cellWidth` below 50dp would be narrower than the fixed button.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(QfSpec.BRAND)
                .padding(0.dp),
            contentAlignment = Alignment.Center
        ) {
            if (!iconUrl.isNullOrBlank()) {
                AsyncImage(model = iconUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                // With no URL, the fallback letter is white on the brand-coloured tile, unlike the
                // list row, which uses brand-coloured text on a light tile.
                Text(name.take(1), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(6.dp))
        // The name fills the cell width and is centred on one line, so longer names are ellipsized
        // to the cell width.
        Text(
            text = name, modifier = Modifier.fillMaxWidth(),
            color = QfSpec.TEXT_PRIMARY, fontSize = 12.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 1
        )
        Spacer(Modifier.height(5.dp))
        val dlSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .width(50.dp)
                .then(qfPressModifier(dlSource))
                .clip(RoundedCornerShape(12.dp))
                .background(QfSpec.GRID_BTN_BG)
                .clickable(interactionSource = dlSource, indication = null) { onDownload() }
                .padding(vertical = 3.dp),
            contentAlignment = Alignment.Center
        ) { Text("下载", color = QfSpec.GRID_BTN_TEXT, fontSize = 10.sp, fontWeight = FontWeight.Bold) }
    }
}

/**
 * 软阴影推荐卡片：圆角 SURFACE 卡 + 软阴影 + 左上粗体标题 + 可选 HOT 徽章。
 * `content` 为卡片内的内容插槽。
 */
@Composable
fun QfRecommendCard(
    title: String,
    showHot: Boolean = true,
    content: @Composable () -> Unit
) {
    // The outer Box adds 12dp of side margin and 8dp of vertical margin around the card. This
    // keeps consecutive cards apart and leaves room around the card's edges.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // `qfSoftShadow()` is applied before `clip`, so the 13dp rounded clip does not cut what
        // that modifier draws. The clip then shapes the SURFACE background and the content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .qfSoftShadow()
                .clip(RoundedCornerShape(13.dp))
                .background(QfSpec.SURFACE)
                .padding(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    color = QfSpec.TITLE_BLACK,
                    fontSize = 18.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.02.sp
                )
                // When `showHot` is false, both the badge and its 5dp spacer are left out, so the
                // title row ends right after the title text.
                if (showHot) { Spacer(Modifier.width(5.dp)); QfHotTag() }
            }
            // The content slot is placed after the title row's 10dp bottom padding, inside the
            // card's 14dp side padding. It inherits the card's column layout.
            content()
        }
    }
}

/** 红色渐变 HOT 徽章。 */
@Composable
fun QfHotTag() {
    // The horizontal gradient spans the badge's full width, from the first colour at the left edge
    // to the second at the right.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(3.dp))
            .background(
                brush = Brush.horizontalGradient(
                    listOf(
                        Color(0xFFFF4D4D), Color(0xFFFF7A00)
                    )
                )
            )
            .padding(horizontal = 5.dp, vertical = 1.dp)
    ) {
        Text("HOT", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
    }
}

/** 列表加载骨架行：图标、两行文字与按钮占位；奇偶行透明度不同。 */
@Composable
fun QfSkeletonRow(index: Int) {
    // `animateFloatAsState` starts at its first target. The alpha only animates, over 700ms, when
    // the same row is recomposed with an index of the other parity. Otherwise even rows rest at
    // 0.45 and odd rows at 0.8.
    val alpha by animateFloatAsState(
        targetValue = if (index % 2 == 0) 0.45f else 0.8f,
        animationSpec = tween(durationMillis = 700, easing = QfEase.SOFT),
        label = "sk"
    )
    // The padding, 56dp icon, 10dp gaps and 30dp-high pill match `QfAppRow`'s sizes. Swapping
    // skeletons for real rows therefore keeps the icon, text and button positions in line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier.size(56.dp).clip(RoundedCornerShape(16.dp)).background(Color(0xFFF0F2F5).copy(alpha = alpha)))
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            // The two bars take 45% and 75% of the text column, standing in for a short name and a
            // longer description line. The second bar uses a slightly lighter base colour.
            Box(modifier = Modifier.fillMaxWidth(0.45f).height(13.dp).clip(RoundedCornerShape(4.dp)).background(Color(0xFFF0F2F5).copy(alpha = alpha)))
            Spacer(Modifier.height(6.dp))
            Box(modifier = Modifier.fillMaxWidth(0.75f).height(11.dp).clip(RoundedCornerShape(4.dp)).background(Color(0xFFF5F6F8).copy(alpha = alpha)))
        }
        Spacer(Modifier.width(10.dp))
        // The 58dp-wide placeholder stands in for the download pill, whose real width depends on
        // its text and 16dp side padding.
        Box(modifier = Modifier.width(58.dp).height(30.dp).clip(RoundedCornerShape(15.dp)).background(Color(0xFFF0F2F5).copy(alpha = alpha)))
    }
}

/*
 * Shared Compose pieces that one app detail page puts together: a width-capped column to hold the
 * page, section headings and gaps, and the widgets shown inside it, from screenshots, description,
 * ratings and similar apps to a placeholder while loading and a dialog before download. Every
 * widget takes its data as parameters and reports user actions only through callbacks such as
 * onClick, onChange or the dialog's onConfirm/onCopy/onCancel/onYunX. The only state kept inside
 * is local UI state, namely the carousel's scroll position and the expandable text's flags. Colors
 * come from DetailDS so the pieces match. Item layout for both lazy rows is delegated to builder
 * helpers that receive the whole list and the click callback.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.ralmevio.community.data.SimilarApp
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient

/**
 * Report reasons as display strings, kept in the order listed; a caller that stores an index
 * instead of the text depends on this order.
 */
val DETAIL_REPORT_REASONS = listOf("恶意软件", "违规内容", "侵权", "诈骗外链")

@Composable
fun DetailContainer(content: @Composable ColumnScope.() -> Unit) {
    // The outer Box fills the width and centers its child, so on wide screens the column is capped
    // and centered. For example, on a 1000dp window the column is 720dp wide with 140dp free on
    // each side. widthIn comes before fillMaxWidth, so the column fills the window only up to
    // 720dp. The padding is applied inside that cap, which leaves at most 688dp for content.
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        Column(
            modifier = Modifier
                .widthIn(max = 720.dp)
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) { content() }
    }
}

/**
 * The height is a plain Int read as dp, defaulting to 20, so callers pass numbers rather than Dp
 * values.
 */
@Composable fun DetailGap(h: Int = 20) { Spacer(Modifier.height(h.dp)) }

@Composable
fun DetailTitle(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier,
        color = DetailDS.textMain,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
fun RiskNotice(text: String) {
    // The minimum height of 36dp keeps a one-line notice at a fixed height, the same as the bar
    // that DetailSkeleton draws. Longer text wraps and grows the row. The icon and text share the
    // warning color.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 36.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(DetailDS.bgGray)
            .padding(horizontal = 10.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            Icons.Filled.Info,
            null,
            modifier = Modifier.size(14.dp),
            tint = DetailDS.warning
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text,
            color = DetailDS.warning,
            fontSize = 12.sp,
            lineHeight = 17.sp
        )
    }
}

@Composable
fun ShotCarousel(shots: List<String>, onClick: (Int) -> Unit) {
    // With no screenshots nothing is laid out, so the page gets no empty 180dp gap and no dots.
    if (shots.isEmpty()) return
    val state = rememberLazyListState()
    // derivedStateOf makes the dots recompose only when the first visible index changes, not on
    // every scrolled pixel. The highlighted dot follows the left-most visible shot, even when
    // several shots are on screen.
    val current by remember { derivedStateOf { state.firstVisibleItemIndex } }
    Column {
        Box(
            Modifier
                .fillMaxWidth()
                .height(180.dp),
            contentAlignment = Alignment.TopStart
        ) {
            LazyRow(
                state = state,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Arguments by position: the count, a null key (items are then identified by
                // position), the content type, and the item content. Both builder helpers get the
                // full list and onClick, so the click reports the index of a shot.
                items(
                    shots.size,
                    null,
                    shotContentType(shots),
                    shotItem(shots, onClick)
                )
            }
        }
        // Dots appear only for two or more shots. With 3 shots and first visible index 1, the
        // second dot is fully colored and the other two use 22% alpha.
        if (shots.size > 1) {
            Spacer(Modifier.height(10.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                shots.indices.forEach {
                    Box(
                        Modifier
                            .padding(horizontal = 3.dp)
                            .size(6.dp)
                            .clip(CircleShape)
                            .background(
                                if (it == current) DetailDS.primary else DetailDS.primary.copy(
                                    alpha = 0.22f
                                )
                            )
                    )
                }
            }
        }
    }
}

@Composable
fun ExpandableText(text: String, fontSize: Int = 14, maxLines: Int = 4) {
    // overflow is only ever set to true, never back. Once the collapsed layout has been cut at
    // maxLines, the toggle stays available after collapsing again.
    var expanded by remember { mutableStateOf(false) }
    var overflow by remember { mutableStateOf(false) }
    Column {
        Text(
            text,
            color = DetailDS.textSub,
            fontSize = fontSize.sp,
            lineHeight = (fontSize * 1.6).sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (expanded) Int.MAX_VALUE else maxLines,
            onTextLayout = { r -> if (!expanded && r.hasVisualOverflow) overflow = true }
        )
        // The toggle shows whenever the text was cut or is open. Tapping it flips expanded, which
        // switches maxLines between the limit and Int.MAX_VALUE.
        if (overflow || expanded) {
            Spacer(Modifier.height(6.dp))
            Text(
                if (expanded) "收起" else "展开更多",
                modifier = Modifier.clickable { expanded = !expanded },
                color = DetailDS.primary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

@Composable
fun StarRow(value: Int, size: Int = 22, enabled: Boolean = true, onChange: (Int) -> Unit = {}) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
        // Stars are numbered 1 to 5, and star idx is filled when idx <= value. For value 3, stars
        // 1–3 are filled and 4–5 are outlined. A value of 0 or less shows none filled and anything
        // above 5 shows all five.
        repeat(5) { i ->
            val idx = i + 1
            val icon = if (idx <= value) Icons.Filled.Star else Icons.Filled.StarBorder
            val tint = if (idx <= value) DetailDS.star else Color(0xFFD1D5DB)
            Icon(
                icon,
                null,
                modifier = Modifier
                    .size(size.dp)
                    .then(if (enabled) Modifier.clickable { onChange(idx) } else Modifier),
                tint = tint
            )
        }
    }
}

@Composable
fun RatingSummary(avg: Double, count: Int, dist: List<Pair<Int, Int>>) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(70.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            Modifier.width(96.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With no ratings, a dash is shown and avg is ignored. Otherwise avg is shown with one
            // decimal, for example 4.26 becomes "4.3".
            Text(
                if (count > 0) String.format("%.1f", avg) else "—",
                color = DetailDS.textMain,
                fontSize = 26.sp,
                fontWeight = FontWeight.ExtraBold
            )
            // toInt truncates, so an average of 4.7 fills 4 stars while the number above reads
            // 4.7.
            StarRow(if (count > 0) avg.toInt() else 0, size = 11, enabled = false)
            Spacer(Modifier.height(2.dp))
            Text(
                if (count > 0) "$count 条评价" else "暂无评价",
                color = DetailDS.textSub,
                fontSize = 10.5.sp
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The sum is coerced to at least 1 to avoid dividing by zero when every count is 0;
            // all bars then have zero width. For dist [(5,6),(4,2),(3,2)] the total is 10, so the
            // 5-star bar fills 60% of its track.
            val total = dist.sumOf { it.second }.coerceAtLeast(1)
            // Rows are drawn in the order dist is given, so the caller decides whether 5 or 1 star
            // comes first.
            dist.forEach { (star, n) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "$star 星",
                        modifier = Modifier.width(26.dp),
                        color = DetailDS.textSub,
                        fontSize = 10.5.sp
                    )
                    // The gray track takes the space between the fixed-width star label and count
                    // columns. The inner bar fills a fraction of the track equal to this star's
                    // share of the total.
                    Box(
                        Modifier
                            .weight(1f)
                            .height(5.dp)
                            .clip(RoundedCornerShape(50))
                            .background(DetailDS.bgGray)
                    ) {
                        Box(
                            Modifier
                                .fillMaxWidth(n.toFloat() / total)
                                .fillMaxHeight()
                                .clip(RoundedCornerShape(50))
                                .background(DetailDS.star)
                        )
                    }
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "$n",
                        modifier = Modifier.width(22.dp),
                        color = DetailDS.textSub,
                        fontSize = 10.sp
                    )
                }
            }
        }
    }
}

@Composable
fun SimilarRow(items: List<SimilarApp>, onClick: (Int) -> Unit) {
    // An empty list draws nothing. Otherwise items are keyed by position, as in ShotCarousel, with
    // layout and clicks supplied by the similar-app builders.
    if (items.isEmpty()) return
    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(items.size, null, similarContentType(items), similarItem(items, onClick))
    }
}

@Composable
fun DetailSkeleton() {
    // One static brush running light, darker, light is reused for every block. Each shape paints
    // it across its own bounds, and nothing here animates it.
    val b = Brush.linearGradient(
        listOf(
            Color(0xFFF3F4F6),
            Color(0xFFE9EAEE),
            Color(0xFFF3F4F6)
        )
    )
    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header placeholder is an 88dp icon square beside three lines at 62%, 42% and 55% of
        // the remaining width.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(88.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(b)
            )
            Spacer(Modifier.width(14.dp))
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    Modifier
                        .fillMaxWidth(0.62f)
                        .height(18.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(b)
                )
                Box(
                    Modifier
                        .fillMaxWidth(0.42f)
                        .height(12.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(b)
                )
                Box(
                    Modifier
                        .fillMaxWidth(0.55f)
                        .height(12.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(b)
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        // This 36dp bar has the same height as RiskNotice's minimum.
        Box(
            Modifier
                .fillMaxWidth()
                .height(36.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(b)
        )
        Spacer(Modifier.height(20.dp))
        // Three 140x180dp blocks stand in for screenshots, at the 180dp height that ShotCarousel
        // uses.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            repeat(3) {
                Box(
                    Modifier
                        .width(140.dp)
                        .height(180.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(b)
                )
            }
        }
        Spacer(Modifier.height(20.dp))
        // Three full-width lines stand in for the description text, each followed by an 8dp gap.
        repeat(3) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(13.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(b)
            )
            Spacer(Modifier.height(8.dp))
        }
    }
}

@Composable
fun DownloadConfirmDialog(
    appName: String,
    urlText: String,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    onCopy: () -> Unit,
    onYunX: () -> Unit = {}
) {
    // Tapping outside or pressing back calls onCancel, the same callback as the cancel button. The
    // dialog never closes itself; it stays until the caller stops composing it after any callback.
    // usePlatformDefaultWidth is off so that the 84% width below is measured against the whole
    // window.
    Dialog(
        onDismissRequest = onCancel, properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The order of modifiers matters: the shape is clipped before the card background is
        // drawn, and padding comes last, so the 20dp inset sits inside the rounded card.
        Box(
            Modifier
                .fillMaxWidth(0.84f)
                .clip(RoundedCornerShape(16.dp))
                .background(wpCardBg())
                .padding(20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(DetailDS.primaryLight),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Filled.Download,
                        null,
                        modifier = Modifier.size(24.dp),
                        tint = DetailDS.primary
                    )
                }
                Spacer(Modifier.height(12.dp))
                Text(
                    "即将跳转下载",
                    color = DetailDS.textMain,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(6.dp))
                // appName is placed inside the message; urlText is not shown anywhere in this
                // layout.
                Text(
                    "将打开浏览器下载「$appName」安装包，请留意来源安全。",
                    color = DetailDS.textSub,
                    fontSize = 12.5.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 19.sp
                )
                Spacer(Modifier.height(12.dp))
                // 高速下载提示banner
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFFF3E8FF))
                        .clickable(onClick = onYunX)
                        .padding(horizontal = 11.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        "如果遇到下载速度慢的网盘，请使用高速下载",
                        modifier = Modifier.weight(1f),
                        color = Color(0xFF7C3AED),
                        fontSize = 11.5.sp,
                        lineHeight = 16.sp
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        "前往",
                        color = Color(0xFF3CC9A4),
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(" →", color = Color(0xFF3CC9A4), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.height(14.dp))
                // The primary button runs onConfirm. The label comes from confirmLabel, and the
                // three buttons are stacked at full width in order: confirm, copy, cancel.
                Button(
                    onClick = onConfirm,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = DetailDS.primary
                    )
                ) { confirmLabel() }
                Spacer(Modifier.height(9.dp))
                // onCopy is invoked here with no arguments, so the caller must already hold
                // whatever text is to be copied.
                OutlinedButton(
                    onClick = onCopy,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = DetailDS.primary
                    ),
                    border = BorderStroke(1.dp, DetailDS.primary)
                ) { copyLabel() }
                Spacer(Modifier.height(6.dp))
                TextButton(
                    onClick = onCancel,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                ) { cancelLabel() }
            }
        }
    }
}

/** 审核状态小标签：approved / pending / rejected */
@Composable
fun RiskBadge(status: String) {
    val (text, color) = when (status) {
        "approved" -> "已通过" to Color(0xFF34C759)
        "pending" -> "审核中" to Color(0xFFF59E0B)
        "rejected" -> "未通过" to DetailDS.danger
        else -> status to DetailDS.warning
    }
    Box(
        Modifier.clip(RoundedCornerShape(6.dp)).background(color.copy(alpha = 0.12f))
            .padding(horizontal = 8.dp, vertical = 2.dp)
    ) { Text(text, color = color, fontSize = 11.sp, fontWeight = FontWeight.Medium) }
}

/** 截图条 / 相似应用条的 contentType：全部同一类 */
private fun shotContentType(shots: List<String>): (Int) -> Any? = ShotCarouselItemType(shots)
private fun similarContentType(items: List<SimilarApp>): (Int) -> Any? = SimilarRowItemType(items)

/** 单张截图：140dp 宽、撑满行高、裁切圆角；点按回报下标 */
private fun shotItem(shots: List<String>, onClick: (Int) -> Unit): @Composable LazyItemScope.(Int) -> Unit = { index ->
    AsyncImage(
        model = ApiClient.absUrl(shots[index]), contentDescription = "截图${index + 1}", contentScale = ContentScale.Crop,
        modifier = Modifier.width(140.dp).fillMaxHeight().clip(RoundedCornerShape(12.dp)).background(DetailDS.bgGray)
            .clickable(onClick = ShotCarouselLambda1(onClick, index))
    )
}

/** 相似应用卡片 110×140：图标 + 名称 + 下载量；点按回报应用 id */
private fun similarItem(items: List<SimilarApp>, onClick: (Int) -> Unit): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val app = items[index]
    Column(
        modifier = Modifier.width(110.dp).height(140.dp).clip(RoundedCornerShape(12.dp)).background(DetailDS.bgGray)
            .clickable(onClick = SimilarRowLambda1(onClick, app)).padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AsyncImage(model = ApiClient.absUrl(app.icon), contentDescription = null, contentScale = ContentScale.Crop,
            modifier = Modifier.size(56.dp).clip(RoundedCornerShape(14.dp)).background(wpCardBg()))
        Spacer(modifier = Modifier.height(8.dp))
        Text(text = app.name, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = DetailDS.textMain, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Spacer(modifier = Modifier.height(2.dp))
        Text(text = "${app.downloadCount} 次下载", fontSize = 10.sp, color = DetailDS.textSub, maxLines = 1)
    }
}

/** 下载确认弹窗的按钮文字 */
@Composable private fun RowScope.confirmLabel() = Text("打开浏览器下载", fontSize = 14.sp, fontWeight = FontWeight.Medium)
@Composable private fun RowScope.copyLabel() = Text("复制下载链接", fontSize = 14.sp)
@Composable private fun RowScope.cancelLabel() = Text("取消", color = DetailDS.textSub, fontSize = 13.sp)

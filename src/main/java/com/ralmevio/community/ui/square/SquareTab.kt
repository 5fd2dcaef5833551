/*
 * Renders the community square feed: a channel strip, then a list with an optional
 * pinned-announcement ticker, entry and recommendation cards, and posts with an ad banner above
 * the first one. SquareTab reads SquareViewModel's ui state and sends channel, like, refresh,
 * delete and load-more actions back to it. The announcement-detail and report dialogs are driven
 * by local remembered state. Recommendations are fetched each time the screen enters composition,
 * and a change in RalmevioApp.momentsDirty triggers a refresh. Actions that need an account
 * navigate to "login" while RalmevioApp.loginState is false.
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.ralmevio.community.RalmevioApp
import coil.compose.AsyncImage
import com.ralmevio.community.data.AdOut
import com.ralmevio.community.data.AnnouncementOut
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.ToolOut
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.launch

/**
 * Screen entry point: collects model.ui, so any change to the view-model state recomposes the
 * whole screen, including the list, the footer state and the dialogs below.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SquareTab(nav: NavController) {
    val model: SquareViewModel = viewModel()
    val ui by model.ui.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    // Id of the post being reported; a non-null value shows ReportDialog, and both dismissing and
    // submitting reset it to null.
    var reportTarget by remember { mutableStateOf<Int?>(null) }
    val scope = rememberCoroutineScope()
    // 点开的公告（null = 不显示）与推荐应用
    var annDetail by remember { mutableStateOf<AnnouncementOut?>(null) }
    // The MutableState holder itself is passed to RecommendAppsItem, not its current value.
    val recommendApps = remember { mutableStateOf<List<AppOut>>(emptyList()) }
    val recommendTools = remember { mutableStateOf<List<ToolOut>>(emptyList()) }
    // Collapsed flags for the two recommendation cards; they are remembered here, so they start
    // expanded again whenever SquareTab re-enters composition.
    val recommendCollapsed = remember { mutableStateOf(false) }
    val toolCollapsed = remember { mutableStateOf(false) }
    // Each fetch is wrapped on its own, so a failed app fetch leaves that list empty and the tool
    // fetch still runs; failures show nothing to the user.
    LaunchedEffect(Unit) {
        runCatching { fetchRecommendApps() }.onSuccess { recommendApps.value = it }
        runCatching { fetchRecommendTools() }.onSuccess { recommendTools.value = it }
    }
    // Current user id taken from the stored user JSON; it becomes 0 when no JSON is stored or no
    // id is found, and MomentCard receives it as myId.
    val myId = RalmevioApp.store.currentUserJson?.let { extractId(it) } ?: 0

    // toast/error 都用 Snackbar 提示。
    LaunchedEffect(ui.toast, ui.error) {
        (ui.toast ?: ui.error)?.let {
            // showSnackbar suspends until the message is dismissed, and only then is it consumed;
            // a toast wins over an error when both are set. If either key changes meanwhile, the
            // effect restarts and the cancelled run skips consumeToast.
            snackbar.showSnackbar(it)
            model.consumeToast()
        }
    }
    // 帖子数据有变动时刷新列表。
    val dirty by RalmevioApp.momentsDirty
    // 与上次见到的计数比较：回到本页（重新进入组合）而计数未变时不再刷新。
    LaunchedEffect(dirty) { if (dirty != model.seenDirty) { model.seenDirty = dirty; model.refresh() } }

    // 滑到底部自动加载更多。
    val reachEnd by remember {
        derivedStateOf {
            // When nothing is laid out yet, the last visible index falls back to 0. With a
            // non-empty list of three or fewer posts, that already counts as the end.
            // The header items above the posts are subtracted, so the index counts posts only.
            val headers = if (ui.announcements.isNotEmpty()) 4 else 3
            // Example: with announcements present, headers is 4; a last visible index of 20 gives
            // 16, and with 19 posts 16 >= 19 - 3 holds, so the end is reached.
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index?.minus(headers) ?: 0
            last >= ui.moments.size - 3 && ui.moments.isNotEmpty()
        }
    }
    // Fires only when reachEnd turns true. While it stays true, loadMore is not called again until
    // appended posts push the threshold further down and it flips back.
    LaunchedEffect(reachEnd) { if (reachEnd) model.loadMore() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // Falls back to "广场" when no channel name is set.
                        Text(ui.activeChannelName.ifEmpty { "广场" })
                        if (ui.moments.isNotEmpty()) {
                            // The count is the number of posts loaded so far, not a total from the
                            // server.
                            Text("${ui.activeChannelName.ifEmpty { "全部" }} · ${ui.moments.size} 帖",
                                color = Color.White.copy(0.82f), fontSize = 10.sp)
                        }
                    }
                },
                actions = {
                    IconButton(onClick = { nav.navigate("search") }) {
                        Icon(Icons.Default.Search, "搜索", tint = Color.White)
                    }
                    IconButton(onClick = { nav.navigate("notifications") }) {
                        Icon(Icons.Default.NotificationsNone, "通知", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White)
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    if (!RalmevioApp.loginState.value) nav.navigate("login")
                    else nav.navigate("post")
                },
                containerColor = BrandBlue
            ) { Icon(Icons.Default.Edit, "发帖", tint = Color.White) }
        }
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(Color(0xFFF5F6FA))) {
            // Channel choices are saved to RalmevioApp only when logged in, but the view model is
            // updated either way.
            ChannelStrip(
                channels = ui.channels,
                unread = ui.channelUnread,
                activeId = ui.activeChannelId,
                onAll = {
                    if (RalmevioApp.loginState.value)
                        RalmevioApp.selectSquareChannel(RalmevioApp.ALL_CHANNEL_ID)
                    model.selectChannelById(RalmevioApp.ALL_CHANNEL_ID)
                },
                onChannel = { c ->
                    if (RalmevioApp.loginState.value)
                        RalmevioApp.selectSquareChannel(c.id)
                    model.selectChannel(c)
                },
                onManage = {
                    if (!RalmevioApp.loginState.value) nav.navigate("login")
                    else nav.navigate("channels")
                }
            )
            // Branch order matters: an empty list during refresh shows a spinner, an empty list
            // that is not loading shows the empty hint, and everything else, including an empty
            // list while loading, shows the list.
            when {
                ui.refreshing && ui.moments.isEmpty() -> LoadingBox()
                ui.moments.isEmpty() && !ui.loading -> EmptyBox("还没有帖子，快来发第一条吧～")
                // 下拉刷新
                else -> QfRefreshBox(refreshing = ui.refreshing, onRefresh = { model.refresh() }) { LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState
                ) {
                    // 全站置顶公告轮播：点开看详情
                    if (ui.announcements.isNotEmpty()) item(key = "pinned_ticker") {
                        // A tapped title is matched back to its announcement by title text, so
                        // when titles repeat, the first match opens.
                        QfPinnedTicker(titles = ui.announcements.map { it.title }, modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp)) { t ->
                            annDetail = ui.announcements.find { it.title == t }
                        }
                    }
                    // 频道 / 工具入口卡片
                    item(key = "ad_entries") { AdEntriesItem(nav)(this) }
                    // 推荐应用：点开应用详情；推荐工具：打开工具网页
                    item(key = "app_recommend") { RecommendAppsItem(recommendApps, recommendCollapsed, nav)(this) }
                    // These header items (the ticker when present plus three fixed cards) are the
                    // count that reachEnd subtracts. Adding or removing one here must change
                    // headers there. The ad banner sits inside the first post's item, so it adds
                    // no index.
                    item(key = "tool_recommend") { RecommendToolsItem(recommendTools, toolCollapsed, nav)(this) }
                    // The key is the moment id, so items stay stable across refresh and paging.
                    itemsIndexed(ui.moments, key = { _, m -> m.id }) { idx, m ->
                        // 广告以一张大卡片插在首条帖子之上。
                        if (idx == 0 && ui.ads.isNotEmpty()) AdBanner(ui.ads)
                        // The like callback forwards the post id and new liked flag from
                        // model.like to RalmevioApp.toggleMomentLike.
                        MomentCard(
                            m = m,
                            myId = myId,
                            onOpenDetail = OpenMomentDetail(nav, m),
                            onOpenUser = OpenUserProfile(nav),
                            onDelete = DeleteMomentAction(model, m),
                            onLike = {
                                if (!RalmevioApp.loginState.value) nav.navigate("login")
                                else model.like(m.id) { tid, liked ->
                                    RalmevioApp.toggleMomentLike(tid, liked)
                                }
                            },
                            onReport = {
                                if (!RalmevioApp.loginState.value) nav.navigate("login")
                                else reportTarget = m.id
                            }
                        )
                    }
                    // 加载更多状态
                    when {
                        // The footer shows a spinner while loading, the end-of-feed text once
                        // hasMore is false, and otherwise only spacing. Loading takes precedence.
                        ui.loading -> item {
                            Box(Modifier.fillParentMaxWidth().padding(16.dp),
                                contentAlignment = androidx.compose.ui.Alignment.Center) {
                                CircularProgressIndicator(color = BrandBlue, modifier = Modifier.size(22.dp))
                            }
                        }
                        !ui.hasMore -> item {
                            Box(Modifier.fillParentMaxWidth().padding(12.dp),
                                contentAlignment = androidx.compose.ui.Alignment.Center) {
                                Text("没有更多帖子啦 展开下一个版块发现新世界叭～", fontSize = 12.sp, color = Color(0xFF8FA0AE))
                            }
                        }
                        else -> item { Spacer(Modifier.height(8.dp)) }
                    }
                } }
            }
        }
    }

    // Both the dismiss request and the confirm button clear annDetail, which removes the dialog.
    annDetail?.let { ann ->
        AlertDialog(
            onDismissRequest = { annDetail = null },
            confirmButton = { TextButton(onClick = { annDetail = null }) { Text("知道了") } },
            title = { Text(ann.title) },
            text = { Text(ann.content) }
        )
    }

    // Submitting launches reportMoment in the screen's coroutine scope with the snackbar host and
    // clears reportTarget right away, so the dialog closes without waiting for the request.
    reportTarget?.let { tid ->
        ReportDialog(
            onDismiss = { reportTarget = null },
            onSubmit = { reason, detail ->
                scope.launch {
                    reportMoment(snackbar, tid, reason, detail)
                }
                reportTarget = null
            }
        )
    }
}

/** 版块轨：首位“全部”+ 各版块；右端齿轮订阅管理；有新内容=红点。 */
@Composable
private fun ChannelStrip(
    channels: List<Channel>, unread: Set<Int>, activeId: Int,
    onAll: () -> Unit, onChannel: (Channel) -> Unit, onManage: () -> Unit
) {
    // The strip is laid out as the "全部" entry first, then every channel, then the
    // subscription-management button; the active channel is compared by id.
    Surface(color = Color.White, shadowElevation = 1.dp) {
        LazyRow(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            item {
                // "全部" never shows the unread dot.
                ChannelDot(label = "全部", selected = activeId == RalmevioApp.ALL_CHANNEL_ID, hasDot = false, onClick = onAll)
            }
            // Items are keyed by channel id, so a channel's dot keeps its identity when the list
            // is reordered.
            items(channels, key = { it.id }) { c ->
                ChannelDot(label = c.name.ifEmpty { "版块" }, selected = activeId == c.id, hasDot = c.id in unread, onClick = { onChannel(c) })
            }
            item {
                // The whole icon-and-label column is clickable, not only the circle.
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.clickable(onClick = onManage)) {
                    Box(
                        Modifier.size(46.dp).clip(CircleShape).background(Color(0xFFEDF2F7)),
                        contentAlignment = Alignment.Center
                    ) { Icon(Icons.Default.Settings, "订阅管理", tint = Color(0xFF8FA0AE)) }
                    Spacer(Modifier.height(3.dp))
                    Text("订阅", color = Color(0xFF8FA0AE), fontSize = 10.sp)
                }
            }
        }
    }
}

@Composable
internal fun ChannelDot(label: String, selected: Boolean, hasDot: Boolean, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(contentAlignment = Alignment.TopEnd) {
            Box(
                modifier = Modifier.size(46.dp).clip(CircleShape)
                    .background(if (selected) BrandBlue else Color(0xFFF0F2F7))
                    .clickable(onClick = onClick),
                contentAlignment = Alignment.Center
            ) {
                // Example: a label "数码科技" shows "数码" in the circle.
                Text(label.take(2), color = if (selected) Color.White else Color(0xFF3C4660), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            // The unread dot is drawn after the circle inside a TopEnd-aligned box, so it overlaps
            // the circle's top-right corner.
            if (hasDot) Box(Modifier.size(10.dp).clip(CircleShape).background(Color(0xFFF44336)).align(Alignment.TopEnd))
        }
        Spacer(Modifier.height(3.dp))
        Text(label, color = if (selected) BrandBlue else Color(0xFF6B7A99), fontSize = 10.sp, maxLines = 1, modifier = Modifier.widthIn(max = 52.dp))
    }
}

// 用正则从 JSON 文本里取 "id" 的数字，取不到返回 0。
fun extractId(json: String): Int {
    // Matches the first "id" key anywhere in the text, including inside nested objects. For {"id":
    // 42, "name": "a"} the result is 42. A negative id does not match, and digits beyond Int range
    // fail toIntOrNull, so both give 0.
    val m = Regex("\"id\"\\s*:\\s*(\\d+)").find(json)
    return m?.groupValues?.get(1)?.toIntOrNull() ?: 0
}

/** 举报弹窗：预设原因 + 可填详情。 */
@Composable
internal fun ReportDialog(onDismiss: () -> Unit, onSubmit: (reason: String, detail: String) -> Unit) {
    // The first reason is selected by default, so a submission always carries a reason; the detail
    // text may be empty.
    val reasons = listOf("垃圾广告", "色情低俗", "违法违规", "血腥暴力", "人身攻击", "其他")
    var selected by remember { mutableStateOf(0) }
    var detail by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onSubmit(reasons[selected], detail) }) { Text("提交举报") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("举报") },
        text = {
            Column {
                // Both the row and the radio button set the same index, so tapping the text also
                // selects it.
                reasons.forEachIndexed { i, r ->
                    Row(
                        Modifier.fillMaxWidth().clickable { selected = i }.padding(vertical = 8.dp),
                        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
                    ) {
                        RadioButton(selected = selected == i, onClick = { selected = i })
                        Text(r, fontSize = 14.sp)
                    }
                }
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(
                    value = detail, onValueChange = { detail = it }, modifier = Modifier.fillMaxWidth(),
                    label = { Text("补充说明（可选）") }, minLines = 2
                )
            }
        }
    )
}

/**
 * 版块广告位：图片铺满卡幅的一张自身带外边距的大卡片，
 * 多张时左右滑动并每 3.5 秒自动轮播、带轮播指示点；点击卡片到目标。
 */
@Composable
internal fun AdBanner(ads: List<AdOut>, modifier: Modifier = Modifier) {
    // Returns early for an empty list, so callers may place the banner without checking first.
    if (ads.isEmpty()) return
    val uriHandler = LocalUriHandler.current
    // The page count is read through a lambda, so the pager follows the current ads.size.
    val pager = rememberPagerState(pageCount = { ads.size })
    // 多张时自动轮播。
    if (ads.size > 1) {
        // Keyed on ads.size, the loop restarts when the number of ads changes and stops when the
        // banner leaves composition. It advances from the current page and wraps around: with
        // three ads, page 2 goes to (2 + 1) % 3 = 0. A manual swipe does not reset the 3.5-second
        // delay.
        LaunchedEffect(ads.size) {
            while (true) {
                kotlinx.coroutines.delay(3500)
                pager.animateScrollToPage((pager.currentPage + 1) % ads.size)
            }
        }
    }

    Card(
        modifier = modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            Box(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp).height(180.dp).clip(RoundedCornerShape(12.dp)).background(Color(0xFFEEF1F6)),
                contentAlignment = Alignment.TopStart
            ) {
                HorizontalPager(state = pager, modifier = Modifier.fillMaxSize()) { page ->
                    val ad = ads[page]
                    // A blank link makes the tap do nothing.
                    Box(Modifier.fillMaxSize().clickable { if (ad.link.isNotBlank()) uriHandler.openUri(ad.link) }) {
                        // The image path is resolved through ApiClient.absUrl and cropped to fill
                        // the 180dp frame.
                        AsyncImage(ApiClient.absUrl(ad.image), ad.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    }
                }
            }
            if (ads.size > 1) {
                Spacer(Modifier.height(6.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    for (i in ads.indices) {
                        // Indicator dots follow pager.currentPage; the current page's dot is drawn
                        // at 7dp in the brand color and the others at 5dp.
                        val sel = i == pager.currentPage
                        Box(Modifier.padding(horizontal = 3.dp).size(if (sel) 7.dp else 5.dp).clip(CircleShape).background(if (sel) BrandBlue else Color(0xFFC7CEDB)))
                    }
                }
            }
        }
    }
}

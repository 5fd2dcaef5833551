/*
 * Shows a two-pane category browser that lists either apps or resources, depending on isResource.
 * Tapping a category stores its index in shared state. An effect keyed on that index, the category
 * count and the mode then calls load(true), while a scroll watcher calls load(false) near the list
 * end. Both paths go through one loader that owns paging, the loading flags and the accumulated
 * list. Each entry is drawn by CatRow, whose name line is MarqueeName, and taps leave through the
 * NavController to search or detail routes.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResourceOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.launch

private val P_PRI = Color(0xFF3CC9A4)
private val P_SOFT = Color(0xFFF0FBF7)
private val T1 = Color(0xFF111827)
private val T3 = Color(0xFF9CA3AF)

/**
 * 左侧分类（约 26%）+ 右侧列表。
 * 列表样式：图标 48dp / 名称 16sp bold / 次行灰色 13sp / summary 11.5sp 灰色单行。
 */
@Composable
fun CategoryScreen(nav: NavController, isResource: Boolean = false) {
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // pageSize is the request limit, the offset step for apps, and the threshold that decides
    // whether apps have another page.
    val pageSize = 20
    val listState = rememberLazyListState()

    // Index 0 is always the leading "all" entry, which load maps to an empty category filter. The
    // list starts with only that entry, so a first load can run before the real categories arrive.
    val categories = remember { mutableStateOf(listOf("全部")) }
    val selectedCat = remember { mutableIntStateOf(0) }
    val apps = remember { mutableStateOf<List<AppOut>>(emptyList()) }
    val resList = remember { mutableStateOf<List<ResourceOut>>(emptyList()) }
    val loadingList = remember { mutableStateOf(true) }
    val loadingMore = remember { mutableStateOf(false) }
    val hasMore = remember { mutableStateOf(true) }
    // Holds the next 1-based page to fetch. It advances only after a page that reported more data,
    // so a failed or final page leaves it unchanged.
    val currentPage = remember { mutableIntStateOf(1) }

    // refresh resets paging and shows the skeleton, then replaces the list with page 1. Otherwise
    // it fetches currentPage and appends to the existing list. On error, a snackbar appears only
    // for refreshes, and paging stops in both cases.
    suspend fun load(refresh: Boolean) {
        if (refresh) { currentPage.intValue = 1; hasMore.value = true; loadingList.value = true }
        val page = if (refresh) 1 else currentPage.intValue
        // Index 0 gives an empty filter. Any other index takes that entry's name, falling back to
        // empty if the index is past the end, for example after the category list was replaced by
        // a shorter one.
        val catName = if (selectedCat.intValue == 0) "" else
            categories.value.getOrElse(selectedCat.intValue) { "" }
        val cat = selectedCat.intValue
        if (!isResource) {
            // Apps page by offset, for example page 3 with pageSize 20 sends limit 20 and offset
            // 40.
            when (val app = safeCall { Repo.api.apps("", catName, pageSize, (page - 1) * pageSize) }
                .also { if (!refresh && selectedCat.intValue != cat) { loadingMore.value = false; return } }) {
                is ApiResult.Ok -> {
                    apps.value = if (refresh) app.data else apps.value + app.data
                    // A full page keeps paging on: 20 rows set hasMore and the next page to 2,
                    // while 13 rows stop it. When the last page is exactly 20 rows, one more
                    // request returns nothing and only then ends paging.
                    hasMore.value = app.data.size >= pageSize
                    if (hasMore.value) currentPage.intValue = page + 1
                }
                is ApiResult.Err -> { if (refresh) scope.launch { snackbar.showSnackbar(app.message) }; hasMore.value = false }
            }
        } else {
            // Resources page by page number and trust the server's hasMore flag instead of
            // counting rows.
            when (val res = safeCall { Repo.api.resources("", catName, page = page, pageSize = pageSize) }
                .also { if (!refresh && selectedCat.intValue != cat) { loadingMore.value = false; return } }) {
                is ApiResult.Ok -> {
                    resList.value = if (refresh) res.data.items else resList.value + res.data.items
                    hasMore.value = res.data.hasMore
                    if (hasMore.value) currentPage.intValue = page + 1
                }
                is ApiResult.Err -> { if (refresh) scope.launch { snackbar.showSnackbar(res.message) }; hasMore.value = false }
            }
        }
        // Both flags are cleared on success and on error. This ends the skeleton and spinner and
        // reopens the scroll watcher, which skips work while either flag is set.
        loadingList.value = false; loadingMore.value = false
    }

    // App categories are a fixed list. Resource categories are fetched, with a built-in list used
    // if the call fails. Either way the "all" entry is kept first, so index 0 stays the unfiltered
    // view.
    LaunchedEffect(isResource) {
        if (!isResource) categories.value = listOf("全部", "游戏", "工具", "社交", "影音", "阅读", "其他")
        else when (val c = safeCall { Repo.api.resCategories() }) {
            is ApiResult.Ok -> categories.value = listOf("全部") + c.data.items
            is ApiResult.Err -> categories.value = listOf("全部", "软件工具", "游戏", "素材模板", "学习资料", "源码脚本")
        }
    }

    // Keying on the list size means replacing the one-entry initial list with the full list
    // triggers another refresh. A key change cancels any load still running from the previous
    // keys.
    LaunchedEffect(selectedCat.intValue, categories.value.size, isResource) {
        if (categories.value.isNotEmpty()) load(true)
    }

    // snapshotFlow emits whenever the visible items change. load(false) runs inside collect, so
    // later emissions are handled only after that page has arrived.
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo }.collect { items ->
            val total = when { isResource -> resList.value.size; else -> apps.value.size }
            // Skips while nothing is shown, while a refresh or append is running, or once the last
            // page has been reached. This keeps each page from being requested twice.
            if (items.isEmpty() || total == 0 || loadingMore.value || loadingList.value || !hasMore.value) return@collect
            // Fetches when one of the last two rows is visible. For example, with 20 rows (indices
            // 0 to 19) the fetch starts once index 18 is on screen.
            if (items.last().index >= total - 2) {
                // loadingMore is set before the call, so the spinner item appears and the guard
                // above blocks re-entry until load clears it.
                loadingMore.value = true; load(false)
            }
        }
    }

    val _cardBg = wpCardBg()
    val title = if (isResource) "资源分类" else "软件分类"
    Scaffold(
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = _cardBg,
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(wpCardBg())) {
            Row(
                Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.statusBars)
                    .padding(start = 8.dp, end = 16.dp, top = 10.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Back simply pops this screen off the navigation stack.
                IconButton({ nav.popBackStack() }, Modifier.size(36.dp)) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(18.dp), T1)
                }
                Text(title, color = T1, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                Box(
                    Modifier.size(38.dp).clip(CircleShape).background(P_SOFT),
                    contentAlignment = Alignment.Center,
                ) {
                    // The search target follows the mode, so apps and resources each open their
                    // own search route.
                    IconButton(
                        onClick = {
                            if (isResource) {
                                nav.navigate("resource_search")
                            } else {
                                nav.navigate("app_search")
                            }
                        },
                    ) { Icon(Icons.Filled.Search, null, Modifier.size(18.dp), P_PRI) }
                }
            }
            Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
                // The category pane takes 26% of the row width. The list pane's weight(1f) takes
                // the rest.
                Box(
                    Modifier.fillMaxHeight().fillMaxWidth(0.26f)
                        .background(Color(0xFFF7F8FA)),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Column(Modifier.verticalScroll(rememberScrollState()).padding(vertical = 6.dp)) {
                        categories.value.forEachIndexed { i, c ->
                            val sel = i == selectedCat.intValue
                            Box(
                                Modifier.fillMaxWidth()
                                    .padding(horizontal = 6.dp, vertical = 3.dp)
                                    .clip(RoundedCornerShape(9.dp))
                                    .background(if (sel) P_SOFT else Color.Transparent)
                                    .clickable { selectedCat.intValue = i }
                                    .padding(horizontal = 4.dp, vertical = 11.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    c, color = if (sel) P_PRI else Color(0xFF4B5563),
                                    fontSize = 13.sp,
                                    fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                        Spacer(Modifier.height(20.dp))
                    }
                }
                Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                    // Only refreshes set loadingList, so the skeleton replaces the list on
                    // category changes. Appends keep the list visible and add the spinner row
                    // instead.
                    if (loadingList.value) {
                        Column(Modifier.padding(10.dp)) {
                            repeat(6) {
                                Box(
                                    Modifier.fillMaxWidth().height(64.dp)
                                        .padding(vertical = 5.dp).clip(RoundedCornerShape(10.dp))
                                        .background(Color(0xFFF3F4F6)),
                                )
                            }
                        }
                    } else if ((isResource && resList.value.isEmpty()) || (!isResource && apps.value.isEmpty())) {
                        // Reached only after loading has finished with an empty list for the
                        // current mode, which includes a failed refresh.
                        Column(
                            Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Icon(Icons.Filled.Inbox, null, Modifier.size(40.dp), Color(0xFFCBD0D8))
                            Spacer(Modifier.height(10.dp))
                            Text("暂无资源", color = T3, fontSize = 13.sp)
                        }
                    } else {
                        // listState is remembered at the top, so the scroll watcher keeps
                        // observing the same state while this list is swapped out for the skeleton
                        // or the empty view.
                        LazyColumn(
                            state = listState,
                            contentPadding = PaddingValues(start = 10.dp, end = 12.dp, top = 4.dp, bottom = 20.dp),
                        ) {
                            if (isResource) {
                                // The "r-" and "a-" prefixes keep the keys of the two item types
                                // apart.
                                itemsIndexed(resList.value, key = { _, it -> "r-${it.id}" }) { idx, item ->
                                    CatRow(
                                        item.name, item.cover, item.resType,
                                        item.uploaderName, item.category, item.summary,
                                        { nav.navigate("resource_detail/${item.id}") },
                                    )
                                    // A divider is drawn only between rows, never after the last
                                    // one.
                                    if (idx < resList.value.size - 1) HorizontalDivider(
                                        color = Color(0xFFF0F1F3),
                                    )
                                }
                            } else {
                                itemsIndexed(apps.value, key = { _, it -> "a-${it.id}" }) { idx, item ->
                                    CatRow(
                                        item.name, item.icon, "",
                                        item.uploaderName, item.category, item.summary,
                                        { nav.navigate("app_detail/${item.id}") },
                                    )
                                    if (idx < apps.value.size - 1) HorizontalDivider(
                                        color = Color(0xFFF0F1F3),
                                    )
                                }
                            }
                            // The spinner is an extra trailing item whose index equals the data
                            // size. The scroll watcher's guard ignores it while loadingMore is
                            // set.
                            if (loadingMore.value) item {
                                Row(
                                    Modifier.fillMaxWidth().padding(16.dp),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                                    Spacer(Modifier.width(8.dp))
                                    Text("加载中...", color = T3, fontSize = 12.sp)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** 列表行样式：
 * - 图标 48dp, RoundedCornerShape(12.dp)
 * - 名称 16sp bold
 * - 次行 灰色 13sp
 * - 标签 9.5sp, padding 1x5dp, 圆角 4dp
 * - summary 11.5sp 灰色单行 ellipsis
 */
@Composable
internal fun CatRow(
    name: String, icon: String, iconFallback: String,
    author: String, category: String, summary: String,
    onClick: () -> Unit,
) {
    // Outer padding sits outside the clip, so the rounded press highlight is inset from its
    // neighbours. Inner padding sits inside the clickable area.
    Row(
        Modifier.fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)).background(P_SOFT),
            contentAlignment = Alignment.Center,
        ) {
            // Picks the image in order: a non-blank icon path, else the fallback string drawn
            // through ResTypeStyle, else the category placeholder.
            if (icon.isNotBlank()) {
                // The path goes through ApiClient.absUrl before loading, and the image is cropped
                // to fill the 48dp rounded tile.
                AsyncImage(
                    ApiClient.absUrl(icon),
                    null,
                    Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Crop,
                )
            } else if (iconFallback.isNotBlank()) {
                // Both the icon and its tint are chosen from the same fallback string.
                Icon(ResTypeStyle.icon(iconFallback), null, Modifier.size(22.dp), ResTypeStyle.fg(iconFallback))
            } else {
                KindPlaceholderFill(PhKind.CATEGORY)
            }
        }
        Spacer(Modifier.width(11.dp))
        Column(Modifier.weight(1f)) {
            MarqueeName(name)
            // A blank author drops the whole line, including its spacer.
            if (author.isNotBlank()) {
                Spacer(Modifier.height(3.dp))
                Text(
                    author, color = T3, fontSize = 13.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(5.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The tag and its trailing spacer are drawn only when the category is non-blank.
                // Otherwise the summary starts flush left.
                if (category.isNotBlank()) {
                    Box(
                        Modifier.clip(RoundedCornerShape(4.dp))
                            .background(P_SOFT)
                            .padding(horizontal = 5.dp, vertical = 1.dp),
                    ) {
                        Text(
                            category, color = P_PRI,
                            fontSize = 9.5.sp, fontWeight = FontWeight.Medium,
                        )
                    }
                    Spacer(Modifier.width(5.dp))
                }
                // The summary is always drawn, even when empty, and is cut to one line.
                Text(
                    summary, color = T3, fontSize = 11.5.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun MarqueeName(name: String) {
    var paused by remember { mutableStateOf(false) }
    val scroll = rememberScrollState()
    // Decides by character count, not measured width. A 10-character name that fits has a scroll
    // range of 0, so its animations move nothing.
    val needScroll = name.length > 9
    // Restarts whenever the name changes. Short names are reset to offset 0, so a reused slot does
    // not keep an old offset.
    LaunchedEffect(name, paused) {
        if (!needScroll) { scroll.scrollTo(0); return@LaunchedEffect }
        if (paused) return@LaunchedEffect
        // Each cycle waits 1.8 s, scrolls to the end, holds 0.8 s, scrolls back, then waits 1.8 s
        // again. The paused checks between steps end the loop.
        kotlinx.coroutines.delay(1800)
        while (!paused) {
            scroll.animateScrollTo(scroll.maxValue); kotlinx.coroutines.delay(800)
            if (paused) break
            scroll.animateScrollTo(0); if (paused) break
            kotlinx.coroutines.delay(1800)
        }
    }
    // Manual scrolling is only allowed while the name is not auto-scrolled
    Row(
        Modifier.fillMaxWidth()
            .horizontalScroll(scroll, enabled = !needScroll),
        verticalAlignment = Alignment.Top,
    ) {
        // softWrap false and a visible overflow let the text measure at its full width inside the
        // horizontal scroll, which is what gives the scroll its range.
        Text(
            name, color = T1, fontSize = 16.sp, fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Visible, softWrap = false,
        )
    }
}

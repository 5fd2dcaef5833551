/*
 * Shows a search screen for apps: the top bar holds a back button, a text field and a "搜索" button,
 * and the body shows a hint, a loading skeleton, an empty message or the result list. A local
 * doSearch reads the keyword state and launches a coroutine that calls Repo.api.apps through
 * safeCall. When the call finishes it writes result, loading and searched, and the body reads
 * those same states to pick what to draw.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.AppListCard
import com.ralmevio.community.ui.common.ListContainer
import com.ralmevio.community.ui.common.ListDS
import com.ralmevio.community.ui.common.ListEmpty
import com.ralmevio.community.ui.common.ListRowSkeleton
import com.ralmevio.community.ui.common.wpCardBg

import kotlinx.coroutines.launch

/**
 * 应用搜索页
 *
 * 顶部自定义搜索栏（圆角输入框 + 文字"搜索" + 返回）。
 * 输入关键词按「搜索」→ 调用 Repo.api.apps 展示结果（AppListCard）。
 * 状态：初始（提示输入）/ 加载中（ListContainer）/ 空结果（ListEmpty）/ 有结果 / 错误（Snackbar）。
 */
@Composable
fun AppSearchScreen(nav: NavController) {
    // This scope belongs to the composition, so a pending search coroutine is cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }

    // The raw text of the field, which is trimmed only when a search runs.
    val kw = remember { mutableStateOf("") }
    val result = remember { mutableStateOf<List<AppOut>>(emptyList()) }
    // This becomes true once any request has finished, even a failed one; it lets the body tell
    // the initial hint apart from an empty result.
    val searched = remember { mutableStateOf(false) }
    // True while a request is in flight; doSearch reads it to ignore repeat triggers.
    val loading = remember { mutableStateOf(false) }

    // 执行搜索（IME 搜索按钮 / 点"搜索"文字触发）
    fun doSearch() {
        // Leading and trailing spaces are removed, so "  qq " sends "qq", and input such as "   "
        // becomes blank.
        val q = kw.value.trim()
        // Blank input does nothing, and a second tap while a request is running is ignored, so
        // only one request is in flight at a time.
        if (q.isBlank() || loading.value) return
        loading.value = true
        scope.launch {
            // The trimmed keyword is passed with the fixed arguments "", 30 and 0. An Ok result
            // replaces the list. An Err shows the snackbar in its own coroutine, so the lines below
            // run at once without waiting for the snackbar to be dismissed or time out.
            when (val r = safeCall { Repo.api.apps(q, "", 30, 0) }) {
                is ApiResult.Ok -> result.value = r.data
                is ApiResult.Err -> scope.launch { snackbar.showSnackbar(r.message) }
            }
            // This runs after either branch, so search is enabled again and the body moves to the
            // hint-free states.
            loading.value = false
            searched.value = true
        }
    }

    Scaffold(
        topBar = {
            Column(
                modifier = Modifier
                    .background(wpCardBg())
                    .windowInsetsPadding(WindowInsets.statusBars)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Back pops this screen off the NavController stack.
                    IconButton(onClick = { nav.popBackStack() }, modifier = Modifier.size(40.dp)) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(24.dp), tint = ListDS.primary)
                    }
                    // Weight 1 makes the rounded search box fill the width left between the back
                    // button and the "搜索" text.
                    Row(
                        Modifier.weight(1f).height(44.dp).clip(RoundedCornerShape(12.dp))
                            .background(ListDS.primarySoft).padding(horizontal = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Filled.Search, null, Modifier.size(18.dp), tint = ListDS.primary)
                        Spacer(Modifier.width(7.dp))
                        Box(Modifier.weight(1f)) {
                            // BasicTextField has no placeholder, so the hint is drawn under it in
                            // the same Box and only while the keyword is empty.
                            if (kw.value.isEmpty()) Text("搜索应用名称", fontSize = 14.sp, color = ListDS.textHint)
                            // The keyboard's search action calls the same doSearch as the "搜索"
                            // text.
                            BasicTextField(
                                value = kw.value,
                                onValueChange = { kw.value = it },
                                textStyle = TextStyle(fontSize = 14.sp, color = ListDS.textMain),
                                singleLine = true,
                                cursorBrush = SolidColor(ListDS.primary),
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                                keyboardActions = KeyboardActions(onSearch = { doSearch() }),
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                        // Clearing resets only the keyword; results already shown and the searched
                        // flag stay as they were.
                        if (kw.value.isNotEmpty()) Icon(
                            Icons.Filled.Close, "清空", Modifier.size(16.dp).clickable { kw.value = "" }, tint = ListDS.textHint
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "搜索", fontSize = 14.sp, color = ListDS.primary,
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .clickable { doSearch() }
                            .padding(horizontal = 8.dp, vertical = 6.dp)
                    )
                }
                HorizontalDivider(thickness = 0.5.dp, color = ListDS.divider)
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = Color.White
    ) { pad ->
        Box(Modifier.padding(pad).fillMaxSize().background(wpCardBg())) {
            // The order of checks matters. Loading comes first, so the skeleton replaces old
            // results during a new search. The not-yet-searched hint comes before the empty check,
            // so the empty message appears only after a request has finished.
            when {
                loading.value -> Column(Modifier.padding(top = 14.dp)) { ListContainer { ListRowSkeleton() } }
                !searched.value -> ListEmpty("输入关键词开始搜索")
                result.value.isEmpty() -> ListEmpty("没有找到相关应用")
                else -> LazyColumn(contentPadding = PaddingValues(top = 14.dp, bottom = 24.dp)) {
                    item {
                        ListContainer {
                            // The count is the size of the whole list that was returned.
                            Text("找到 ${result.value.size} 个应用", fontSize = 12.sp, color = ListDS.textHint)
                            Spacer(Modifier.height(10.dp))
                        }
                    }
                    // Items are keyed by id to keep their state when the list changes; LazyColumn
                    // throws if two apps share an id.
                    itemsIndexed(result.value, key = { _, a -> a.id }) { _, ap ->
                        ListContainer {
                            // The subtitle drops a blank category or version and prefixes the
                            // version with "v". For example, category "工具", version "1.2" and 5
                            // downloads give "工具 · v1.2 · 5 次下载", and with a blank version it
                            // becomes "工具 · 5 次下载". The label is "不可用" only when uploadType is
                            // "direct" and both apkUrl and extLink are blank. Both callbacks open
                            // app_detail with the app's id.
                            AppListCard(
                                ap.id,
                                ap.name,
                                ap.icon,
                                listOfNotNull(ap.category.ifBlank { null }, ap.version.ifBlank { null }?.let { "v$it" }, "${ap.downloadCount} 次下载").joinToString(" · "),
                                if (ap.uploadType == "direct" && ap.apkUrl.isBlank() && ap.extLink.isBlank()) "不可用" else "获取",
                                false,
                                true,
                                false,
                                { nav.navigate("app_detail/${ap.id}") },
                                { nav.navigate("app_detail/${ap.id}") }
                            )
                            Spacer(Modifier.height(14.dp))
                        }
                    }
                }
            }
        }
    }
}

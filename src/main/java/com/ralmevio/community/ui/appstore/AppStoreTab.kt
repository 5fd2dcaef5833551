/*
 * The app store tab: a search bar that opens app_search, the upload and "my uploads" buttons, the
 * inline search field, the category chips and the app list. The keyword, category, loading flag
 * and list live in remembered state here; the chips and the search field reload through load().
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.theme.BrandBlue

/** 应用商店分类：id 为空表示全部 */
private val APP_CATS = listOf("" to "全部") + listOf("游戏", "工具", "社交", "影音", "阅读", "其他").map { it to it }

/**
 * 应用商店 Tab：搜索栏（进入 app_search）、上传 / 我的上传、分类、应用列表。
 */
@Composable
fun AppStoreTab(nav: NavController) {
    // The keyword, category, loading flag and list are all remembered here. The search content and
    // category chips receive the same holders and scope, so they write to this shared state.
    val api = Repo.api
    val scope = rememberCoroutineScope()
    val keyword = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("") }
    // Starts true so the spinner shows before the first load returns.
    val loading = remember { mutableStateOf(true) }
    val apps = remember { mutableStateOf<List<AppOut>>(emptyList()) }
    // Runs once on first composition; any later reload is started from the search content or chip
    // row, which are given the same state.
    LaunchedEffect(Unit) { load(loading, api, keyword, category, apps) }

    Column(Modifier.fillMaxSize().background(Color(0xFFF5F6FA)).padding(horizontal = 12.dp)) {
        Spacer(Modifier.height(10.dp))
        // 搜索栏：点按进入应用搜索页
        Row(
            Modifier.fillMaxWidth().height(40.dp).clip(RoundedCornerShape(20.dp)).background(Color.White)
                .clickable { nav.navigate("app_search") }.padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppStoreTabSlots.searchIcon()
            Spacer(Modifier.width(8.dp))
            AppStoreTabSlots.searchHint()
        }
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The upload button opens app_upload; the outlined button beside it opens app_mine.
            Button(
                onClick = { nav.navigate("app_upload") },
                colors = ButtonDefaults.buttonColors(containerColor = BrandBlue),
                content = AppStoreTabSlots.uploadButtonContent,
            )
            OutlinedButton(onClick = { nav.navigate("app_mine") }, content = AppStoreTabSlots.myUploadsContent)
        }
        Spacer(Modifier.height(8.dp))
        // This inline field edits keyword directly, unlike the tappable bar above, which only
        // navigates to app_search.
        AppStoreSearchContent(keyword, scope, loading, api, category, apps)
        // The chips come from APP_CATS. The first entry has an empty id, so selecting it sends an
        // empty category, which stands for all.
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            content = CategoryRowContent(APP_CATS, category, scope, loading, api, keyword, apps),
        )
        // While loading, a spinner replaces the list, so a reload hides the old list until it
        // finishes.
        if (loading.value) {
            CircularProgressIndicator(Modifier.padding(24.dp).align(Alignment.CenterHorizontally), color = BrandBlue)
        } else {
            // AppListContent yields a function that is invoked on the LazyColumn's scope, and a
            // tail spacer item is added after it.
            val listContent = AppListContent(apps, nav)
            LazyColumn(Modifier.fillMaxSize()) {
                listContent(this)
                item(content = AppStoreTabSlots.listTailSpacer)
            }
        }
    }
}

/** 按当前关键词与分类重新拉取应用列表 */
internal suspend fun load(
    loading: MutableState<Boolean>,
    api: ApiService,
    keyword: MutableState<String>,
    category: MutableState<String>,
    apps: MutableState<List<AppOut>>,
) {
    // The keyword is trimmed before sending, while the category is sent as stored, with empty
    // meaning all.
    loading.value = true
    (safeCall { api.apps(keyword.value.trim(), category.value) } as? ApiResult.Ok)?.let { apps.value = it.data }
    // On an error result the previous list stays; loading is cleared either way.
    loading.value = false
}

/**
 * 一行应用：图标、名称、简介与「查看」按钮；整行与按钮都打开 onClick。
 */
@Composable
fun AppRow(app: AppOut, onClick: () -> Unit = {}) {
    // The card and the trailing button both call onClick, so a tap anywhere in the row has the
    // same effect.
    Card(
        Modifier.fillMaxWidth().padding(vertical = 5.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(ApiClient.absUrl(app.icon), null, Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)))
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column the leftover width, which keeps the button at the
            // end of the row.
            Column(Modifier.weight(1f)) {
                Text(app.name, fontWeight = FontWeight.Bold, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Shows the category and summary joined by a dot, skipping blank parts; for
                // example, category 工具 with a blank summary gives just "工具".
                Text(
                    listOf(app.category, app.summary).filter { it.isNotBlank() }.joinToString(" · "),
                    fontSize = 12.sp, color = Color(0xFF6B7A99), maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            Button(onClick = onClick, colors = ButtonDefaults.buttonColors(containerColor = BrandBlue), content = AppStoreTabSlots.viewButtonContent)
        }
    }
}

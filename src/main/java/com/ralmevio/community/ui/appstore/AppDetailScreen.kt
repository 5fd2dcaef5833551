/*
 * App detail page (route app_detail/{id}): a Scaffold whose top bar holds AppDetailTitle and
 * AppDetailBackButton, whose list is AppDetailLazyColumnContent (header, screenshots, description,
 * comment form, rating summary and comments) and whose bottom bar is AppDetailRow (download, or
 * subscribe when the user has no permission yet). reload() fills the app and its comments.
 */
package com.ralmevio.community.ui.appstore

import android.content.Context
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.AppCommentOut
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.ExpandableText
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.common.RatingSummary
import com.ralmevio.community.ui.common.ShotCarousel
import com.ralmevio.community.ui.common.StarRow
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 应用详情页 */
@Composable
fun AppDetailScreen(nav: NavController, appId: Int) {
    // The API, the snackbar and the five state holders below are passed down to reload,
    // AppDetailRow and the list content, so all of them work on one shared set of state.
    val api = Repo.api
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    val appState = remember { mutableStateOf<AppOut?>(null) }
    val commentsState = remember { mutableStateOf<List<AppCommentOut>>(emptyList()) }
    // Starts true so the first frame shows the spinner rather than the not-found message.
    val loadingState = remember { mutableStateOf(true) }
    // The star rating chosen in the comment form, defaulting to 5; the comment text is kept in
    // commentTextState beside it.
    val ratingState = remember { mutableIntStateOf(5) }
    val commentTextState = remember { mutableStateOf("") }
    // Keyed on appId, so a different id reruns reload. The holders are not reset first, so the
    // previous app stays on screen until the new one arrives.
    LaunchedEffect(appId) { reload(snackbar, api, appId, appState, commentsState, loadingState) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { AppDetailTitle(appState) },
                navigationIcon = { AppDetailBackButton(nav) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White),
            )
        },
        bottomBar = {
            appState.value?.let {
                // The bottom bar is composed only once an app has loaded. AppDetailRow returns a
                // composable lambda, which is invoked here straight away.
                AppDetailRow(scope, ctx, snackbar, api, it, appId, appState, commentsState, loadingState).invoke()
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        val app = appState.value
        Column(Modifier.padding(pad).fillMaxSize()) {
            // Branch order matters. While loading with no app, the spinner shows. Once loading has
            // ended with no app, the missing-app message shows. An app that is already present is
            // drawn even while a reload is running.
            when {
                loadingState.value && app == null -> LoadingBox()
                app == null -> EmptyBox("应用不存在或已下架")
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    content = AppDetailLazyColumnContent(
                        app, ratingState, commentTextState, scope, snackbar, api,
                        appId, appState, commentsState, loadingState,
                    ),
                )
            }
        }
    }
}

/** 重新拉取应用详情与评论；失败时提示 */
internal suspend fun reload(
    snackbar: SnackbarHostState,
    api: ApiService,
    appId: Int,
    appState: MutableState<AppOut?>,
    commentsState: MutableState<List<AppCommentOut>>,
    loadingState: MutableState<Boolean>,
) {
    // A failed detail request clears loading and shows its message, but still goes on to fetch the
    // comments. A successful one leaves loading true until the end.
    when (val r = safeCall { api.appDetail(appId) }) {
        is ApiResult.Ok -> appState.value = r.data
        is ApiResult.Err -> { loadingState.value = false; snackbar.showSnackbar(r.message) }
    }
    (safeCall { api.appComments(appId) } as? ApiResult.Ok)?.let { commentsState.value = it.data }
    // A failed comment request is ignored and the previous list is kept. On the success path,
    // loading is cleared only here, after both calls.
    loadingState.value = false
}

/**
 * 底部按钮：有权限则下载，未订阅则订阅，已订阅则提示等待开通。
 */
internal fun onAppAction(
    scope: CoroutineScope,
    ctx: Context,
    snackbar: SnackbarHostState,
    api: ApiService,
    app: AppOut,
    appId: Int,
    appState: MutableState<AppOut?>,
    commentsState: MutableState<List<AppCommentOut>>,
    loadingState: MutableState<Boolean>,
) {
    // Permission is checked first, so a user who is subscribed and has been granted access gets
    // the download action.
    when {
        app.hasPermission -> AppDetailDownloadClick(scope, ctx, snackbar, api, app, appId, appState, commentsState, loadingState).invoke()
        // When subscribed without permission, only a message is shown and no request is sent.
        app.isSubscribed -> scope.launch { snackbar.showSnackbar("已订阅，等待管理员开通权限") }
        else -> scope.launch {
            // On success the whole page reloads, so hasPermission and isSubscribed reflect the new
            // state. On failure only the error text is shown.
            when (val r = safeCall { api.subscribeApp(app.id) }) {
                is ApiResult.Ok -> reload(snackbar, api, appId, appState, commentsState, loadingState)
                is ApiResult.Err -> snackbar.showSnackbar(r.message)
            }
        }
    }
}

@Composable
fun AppDetailBackIcon() = AppDetailScreenSlots.backIcon()

/** 头部：图标、名称、版本、分类与下载量 */
@Composable
internal fun AppHeaderItem(app: AppOut) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(ApiClient.absUrl(app.icon), null, Modifier.size(72.dp).clip(RoundedCornerShape(16.dp)))
        Spacer(Modifier.width(14.dp))
        Column {
            Text(app.name, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // Joins only the parts that are present, because blank version and category become
            // null and are dropped. For example, version 1.2, a blank category and 30 downloads
            // give "v1.2 · 30 次下载".
            Text(
                listOf(app.version.ifBlank { null }?.let { "v$it" }, app.category.ifBlank { null }, "${app.downloadCount} 次下载")
                    .filterNotNull().joinToString(" · "),
                fontSize = 12.sp, color = Color(0xFF6B7A99),
            )
            // The uploader and summary lines are left out entirely when blank.
            if (app.uploaderName.isNotBlank()) Text("上传者：${app.uploaderName}", fontSize = 12.sp, color = Color(0xFF6B7A99))
            if (app.summary.isNotBlank()) Text(app.summary, fontSize = 13.sp)
        }
    }
}

@Composable
internal fun AppScreenshotsItem(app: AppOut) {
    Column(Modifier.padding(horizontal = 16.dp)) {
        // Screenshot paths are made absolute before display, and the trailing lambda passed to
        // ShotCarousel is empty.
        ShotCarousel(app.screenshots.map { ApiClient.absUrl(it) }) {}
    }
}

@Composable
internal fun AppDescriptionItem(app: AppOut) {
    Column(Modifier.padding(16.dp)) {
        Text("应用介绍", fontWeight = FontWeight.Bold, fontSize = 15.sp)
        Spacer(Modifier.height(6.dp))
        ExpandableText(app.description)
    }
}

/** 评分概览：由评论的星级算出平均分与分布 */
@Composable
internal fun AppCommentsHeader(commentsState: MutableState<List<AppCommentOut>>) {
    val list = commentsState.value
    Column(Modifier.padding(16.dp)) {
        Text("评分与评价（${list.size}）", fontWeight = FontWeight.Bold, fontSize = 15.sp)
        Spacer(Modifier.height(6.dp))
        // The average is 0.0 when there are no comments, since average() of an empty list gives
        // NaN. The distribution lists counts for 5 down to 1 stars. For example, ratings [5,4,4]
        // give an average of 4.33 and the pairs 5→1, 4→2, 3→0, 2→0, 1→0.
        RatingSummary(
            if (list.isEmpty()) 0.0 else list.map { it.rating }.average(),
            list.size,
            (5 downTo 1).map { s -> s to list.count { it.rating == s } },
        )
    }
}

@Composable
internal fun LazyItemScope.AppCommentsEmptyItem() = AppDetailScreenSlots.noReviewsItem(this)

@Composable
internal fun AppCommentItem(comment: AppCommentOut) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(comment.nickname, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.width(8.dp))
            StarRow(comment.rating, size = 13, enabled = false)
        }
        Spacer(Modifier.height(4.dp))
        Text(comment.content, fontSize = 14.sp)
        // createdAt is shown exactly as received, with no formatting.
        Text(comment.createdAt, fontSize = 11.sp, color = Color(0xFF9AA3B5))
    }
}

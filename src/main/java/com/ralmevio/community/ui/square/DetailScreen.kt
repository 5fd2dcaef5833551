/*
 * Builds the post detail page. DetailScreen keeps all page state in remembered MutableState
 * holders and hands the same holders to reload, the send handler and the list content, so they all
 * read and write one set of values. LaunchedEffect runs reload, which fills the post, its like
 * state and a flattened comment list. The bottom bar shows a reply banner only while replyTo is
 * set, and the body picks a loading, empty or list view from moment and loading.
 * OpPostingCardContent and CommentRowLayout only draw from the values and callbacks they are
 * given.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.CommentOut
import com.ralmevio.community.data.MomentOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.common.TipSection
import com.ralmevio.community.ui.theme.BrandBlue

/**
 * 动态详情（路由 detail/{id}）：帖子卡片、点赞、打赏、评论列表，底部评论/回复输入框。
 * 由 DetailScreen* / CommentLikeAction 等片段拼成。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailScreen(nav: NavController, momentId: Int) {
    val api = Repo.api
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val moment = remember { mutableStateOf<MomentOut?>(null) }
    val comments = remember { mutableStateOf<List<CommentOut>>(emptyList()) }
    val liked = remember { mutableStateOf(false) }
    val likeCount = remember { mutableIntStateOf(0) }
    val loading = remember { mutableStateOf(true) }
    val input = remember { mutableStateOf("") }
    val replyTo = remember { mutableStateOf<CommentOut?>(null) }
    // myId falls back to 0 when no current user JSON is stored. It is compared with the post's
    // userId for the tip section below.
    val myId = RalmevioApp.store.currentUserJson?.let { extractId(it) } ?: 0

    // Keyed on momentId, so a new id while this composable stays on screen restarts the load.
    // loading starts true, so the first frame shows the spinner before reload begins.
    LaunchedEffect(momentId) { reload(snackbar, api, momentId, moment, comments, liked, likeCount, loading) }

    Scaffold(
        topBar = { TopAppBar(title = { Text("详情") }, navigationIcon = { DetailScreenIconButton(nav) }) },
        snackbarHost = { SnackbarHost(snackbar) },
        bottomBar = {
            Surface(shadowElevation = 4.dp) {
                Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
                    // The reply banner exists only while replyTo holds a comment. The shown name
                    // falls back to username when nickname is blank.
                    getReplyTo(replyTo)?.let { r ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("回复 @${r.nickname.ifBlank { r.username }}", fontSize = 12.sp, color = BrandBlue, modifier = Modifier.weight(1f))
                            TextButton(onClick = DetailScreenReplyClearLambda(replyTo)) { Text("取消") }
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = getInput(input), onValueChange = DetailScreenInputLambda(input),
                            modifier = Modifier.weight(1f), placeholder = { Text("说说你的想法") }, maxLines = 4
                        )
                        // Every holder that reload takes is passed to the send handler, along with
                        // input and replyTo, so anything it writes lands in the same state this
                        // page renders.
                        IconButton(onClick = DetailScreenSendLambda(scope, input, api, momentId, snackbar, replyTo, comments, moment, liked, likeCount, loading)) {
                            Icon(Icons.Filled.Send, "发送")
                        }
                    }
                }
            }
        }
    ) { pad ->
        val m = moment.value
        // Branch order matters. A null moment shows the spinner only while loading is true. Once
        // reload has finished with no moment, because of an Err or a failed call, the empty
        // message shows instead. A post that has already loaded keeps showing during a later
        // reload, because the first two branches need m == null.
        when {
            m == null && loading.value -> Box(Modifier.padding(pad)) { LoadingBox() }
            m == null -> Box(Modifier.padding(pad)) { EmptyBox("内容不存在或已删除") }
            else -> LazyColumn(Modifier.padding(pad).fillMaxSize()) {
                // DetailScreenContent returns an extension lambda on the list scope. Invoking it
                // with this adds its items ahead of the tip item below.
                DetailScreenContent(m, scope, snackbar, api, momentId, liked, likeCount, comments, myId, replyTo, moment, loading)(this)
                // 打赏区放在帖子卡片下面（自己的动态不能打赏）
                item(key = "tip") { TipSection(momentId = momentId, isMine = m.userId == myId) }
            }
        }
    }
}

/** 重新拉取动态与评论（评论拍平成一层，回复带 parentId）。 */
internal suspend fun reload(
    snackbar: SnackbarHostState,
    api: ApiService,
    momentId: Int,
    moment: MutableState<MomentOut?>,
    comments: MutableState<List<CommentOut>>,
    liked: MutableState<Boolean>,
    likeCount: MutableIntState,
    loading: MutableState<Boolean>,
) {
    // An Err on the detail call keeps any earlier moment and shows a snackbar. showSnackbar
    // suspends until the snackbar is dismissed or times out, so loading stays true and the comment
    // fetch waits until then. A failed comment fetch leaves the old comment list untouched.
    loading.value = true
    when (val r = safeCall { api.momentDetail(momentId) }) {
        is ApiResult.Ok -> {
            // liked and likeCount are copied out of the post so the page can change them locally
            // without replacing moment.
            moment.value = r.data
            liked.value = r.data.liked
            likeCount.intValue = r.data.likeCount
        }
        is ApiResult.Err -> snackbar.showSnackbar(r.message)
    }
    (safeCall { api.comments(momentId) } as? ApiResult.Ok)?.let { comments.value = flatComments(it.data) }
    loading.value = false
}

/** 评论与其回复排成一层列表（已在列表里的不重复）。 */
internal fun flatComments(list: List<CommentOut>): List<CommentOut> =
    list.flatMap { listOf(it) + it.replies }.distinctBy { it.id }

/**
 * Plain accessors over the holders, used in the layout above in place of .value. They add no
 * checks or logic.
 */
internal fun getInput(s: MutableState<String>): String = s.value
internal fun setInput(s: MutableState<String>, v: String) { s.value = v }
internal fun getReplyTo(s: MutableState<CommentOut?>): CommentOut? = s.value
internal fun setReplyTo(s: MutableState<CommentOut?>, v: CommentOut?) { s.value = v }
internal fun getComments(s: MutableState<List<CommentOut>>): List<CommentOut> = s.value
internal fun setComments(s: MutableState<List<CommentOut>>, v: List<CommentOut>) { s.value = v }

/** 详情页顶部的帖子卡片：MomentCard 显示当前点赞状态。 */
@Composable
internal fun OpPostingCardContent(
    moment: MomentOut,
    onMore: () -> Unit,
    onLike: () -> Unit,
    onShare: () -> Unit,
    onReport: () -> Unit,
    liked: Boolean,
    likeCount: Int,
    modifier: Modifier = Modifier,
) {
    // MomentCard gets a copy of the post carrying the page's current liked and likeCount, so a
    // like made on this page shows without refetching. onDelete and onOpenDetail are empty lambdas
    // here.
    Box(modifier) {
        MomentCard(
            m = moment.copy(liked = liked, likeCount = likeCount), myId = 0,
            onLike = onLike, onDelete = {}, onOpenDetail = {}, onReport = onReport,
        )
    }
}

/** 一条评论：昵称、时间、正文；回复缩进；回复 / 点赞 / 删除（自己的）/ 举报。 */
@Composable
internal fun CommentRowLayout(
    item: CommentOut,
    isMine: Boolean,
    isReply: Boolean,
    modifier: Modifier = Modifier,
    onReply: (CommentOut) -> Unit,
    onReport: (CommentOut) -> Unit,
    onDelete: (CommentOut) -> Unit,
    onLike: (CommentOut) -> Unit,
) {
    // Rows come from flatComments, which puts each comment before its replies. Comment 1 with
    // reply 2, followed by comment 3, gives [1, 2, 3]. An id seen twice keeps only its first
    // place. The 28dp indent makes row 2 read as a child of row 1.
    Column(modifier.fillMaxWidth().padding(start = if (isReply) 28.dp else 0.dp, top = 6.dp, bottom = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(item.nickname.ifBlank { item.username }, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1B2545))
            Spacer(Modifier.width(6.dp))
            Text(timeAgo(item.createdAt), fontSize = 11.sp, color = Color(0xFF9AA3B5))
        }
        Text(item.content, fontSize = 14.sp, color = Color(0xFF2C3550), modifier = Modifier.padding(vertical = 3.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The heart is filled and red only when item.liked is true. The count is shown as
            // given, so this row changes only when the caller supplies an updated item.
            Row(Modifier.clickable { onLike(item) }, verticalAlignment = Alignment.CenterVertically) {
                Icon(if (item.liked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, "点赞",
                    tint = if (item.liked) Color(0xFFF44336) else Color(0xFF9AA3B5), modifier = Modifier.padding(end = 2.dp))
                Text(item.likeCount.toString(), fontSize = 12.sp, color = Color(0xFF9AA3B5))
            }
            TextButton(onClick = { onReply(item) }) { Text("回复", fontSize = 12.sp) }
            // Own comments get a delete button and all others a report button, never both.
            if (isMine) TextButton(onClick = { onDelete(item) }) { Text("删除", fontSize = 12.sp) }
            else TextButton(onClick = { onReport(item) }) { Text("举报", fontSize = 12.sp) }
        }
    }
}

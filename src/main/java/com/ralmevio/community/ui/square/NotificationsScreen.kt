/*
 * Shows the notifications returned by ApiService and lets the user open, pin or delete one, mark
 * all as read, or clear them all. NotificationsScreen owns the list and loading flag as remembered
 * Compose state and loads the list once when it enters composition. Each action changes the local
 * list first, then calls the server in a coroutine and undoes the local change if the call returns
 * ApiResult.Err. NotificationRow draws one notification and hands clicks and long-press menu
 * choices back to the screen through callbacks. The top-level reload does the same fetch as the
 * screen's local one, but writes into MutableState objects passed in by its caller.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.NotificationOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.common.RalmevioAvatar
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(nav: NavController) {
    // Read from Repo.api on every recomposition rather than remembered, so the screen uses
    // whatever instance Repo holds at that moment.
    val api: ApiService = Repo.api
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so a
    // pending call may never reach its rollback or snackbar.
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    // Every action assigns a new List instead of changing the old one; replacing the value is what
    // triggers recomposition.
    var items by remember { mutableStateOf<List<NotificationOut>>(emptyList()) }
    // Starts true and is only set false at the end of reload, whatever the outcome, so a failed
    // first load ends on the empty box plus a snackbar.
    var loading by remember { mutableStateOf(true) }
    var showClearConfirm by remember { mutableStateOf(false) }

    // The screen's reload() call below resolves to this local no-argument function, not the
    // top-level one with four parameters.
    suspend fun reload() {
        when (val r = safeCall { api.notifications() }) {
            is ApiResult.Ok -> items = r.data.items
            is ApiResult.Err -> snack.showSnackbar(r.message)
        }
        // showSnackbar suspends until the snackbar is dismissed or times out, so after an error
        // the loading box stays up until then.
        loading = false
    }
    // Sends a change that items already shows; if the call fails, items goes back to before and
    // the error shows, otherwise the done message does.
    suspend fun sendOrRestore(before: List<NotificationOut>, done: String, call: suspend () -> Any) {
        // The call's result type is Any because only Err versus anything else is checked; the
        // response body is never used.
        val r = safeCall { call() }
        if (r is ApiResult.Err) { items = before; snack.showSnackbar(r.message) } else snack.showSnackbar(done)
    }
    // Keyed on Unit, so it runs once each time the screen enters composition and not on
    // recompositions.
    LaunchedEffect(Unit) { reload() }

    // 二次确认对话框
    if (showClearConfirm) {
        // Dismissing by tapping outside or on the cancel button only resets the flag; no server
        // call is made.
        AlertDialog(
            onDismissRequest = { showClearConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    val before = items
                    items = emptyList()
                    showClearConfirm = false
                    scope.launch {
                        // One clear call on the server; the list was already emptied and is
                        // restored to its earlier contents if the call fails.
                        sendOrRestore(before, "已清空消息") { api.clearNotifications() }
                    }
                }) { Text("确定清空", color = Color(0xFFF44336), fontWeight = FontWeight.Bold) }
            },
            dismissButton = { TextButton(onClick = { showClearConfirm = false }) { Text("取消") } },
            title = { Text("清空消息") },
            text = { Text("确定要清空全部消息吗？此操作不可撤销。", fontSize = 15.sp) },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("消息", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White)
                    }
                },
                actions = {
                    if (items.isNotEmpty()) {
                        // 标为已读
                        IconButton(onClick = {
                            val before = items
                            items = items.map { it.copy(isRead = true) }
                            scope.launch {
                                // The rows are marked read above, before the call, and restored to
                                // their earlier state if the call fails.
                                sendOrRestore(before, "全部已读") { api.readAll() }
                            }
                        }) {
                            Icon(Icons.Filled.DoneAll, contentDescription = "全部已读", tint = Color.White)
                        }
                        // 清空全部
                        IconButton(onClick = { showClearConfirm = true }) {
                            // Only opens the confirmation dialog; the list is emptied in that
                            // dialog's confirm button.
                            Icon(Icons.Filled.DeleteSweep, contentDescription = "清空", tint = Color.White)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White),
            )
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { inner ->
        Column(Modifier.padding(inner).fillMaxSize().background(Color(0xFFF5F6FA)), verticalArrangement = Arrangement.Top) {
            // Loading is checked first, so the empty list held during the first fetch shows
            // LoadingBox instead of EmptyBox.
            when {
                loading -> LoadingBox()
                items.isEmpty() -> EmptyBox("暂无消息")
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // Keying rows by id keeps each row's remembered state, such as its open menu,
                    // with the same notification when rows are removed or reordered; ids must be
                    // unique within the list.
                    items(items, key = { it.id }) { n ->
                        NotificationRow(
                            n = n,
                            onClick = {
                                if (!n.isRead) {
                                    // Only the tapped row is marked read locally, before the
                                    // server call.
                                    items = items.map { if (it.id == n.id) it.copy(isRead = true) else it }
                                    // Any exception from readOne is caught and dropped, and
                                    // nothing is shown; the local read mark stays either way.
                                    scope.launch { runCatching { api.readOne(n.id) } }
                                }
                                when (n.type) {
                                    "moment_like", "comment", "reply", "comment_like" -> {
                                        // A null momentId means a like, comment or reply row opens
                                        // nothing.
                                        val mid = n.momentId
                                        if (mid != null) nav.navigate("detail/$mid")
                                    }
                                    "friend_request", "friend_accept" -> {
                                        // Navigation runs right after launching readOne and does
                                        // not wait for it.
                                        nav.navigate("user/${n.actorId}")
                                    }
                                    else -> {}
                                }
                            },
                            onPin = {
                                val newPinned = !n.isPinned
                                items = items.map { if (it.id == n.id) it.copy(isPinned = newPinned) else it }
                                scope.launch {
                                    // Only the id is sent; the local flag and the snackbar text
                                    // both come from newPinned, which was computed from n when the
                                    // row was tapped.
                                    val r = safeCall { api.pinNotification(n.id) }
                                    when (r) {
                                        is ApiResult.Ok -> snack.showSnackbar(if (newPinned) "已置顶" else "已取消置顶")
                                        is ApiResult.Err -> {
                                            // Rolls back only this row's pin flag, so other
                                            // changes made while the call was pending are kept.
                                            items = items.map { if (it.id == n.id) it.copy(isPinned = !newPinned) else it }
                                            snack.showSnackbar(r.message)
                                        }
                                    }
                                }
                            },
                            onDelete = {
                                val before = items
                                items = items.filterNot { it.id == n.id }
                                scope.launch {
                                    // Unlike the pin rollback, failure restores the whole snapshot
                                    // taken before the delete. Example: delete A, then pin B
                                    // before A's call fails; B's local pin is lost.
                                    val r = safeCall { api.deleteNotification(n.id) }
                                    if (r is ApiResult.Err) {
                                        items = before
                                        snack.showSnackbar(r.message)
                                    } else {
                                        snack.showSnackbar("已删除")
                                    }
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}

/** 从服务器重新拉取通知列表；失败时保留原列表并提示。 */
internal suspend fun reload(
    snackbar: SnackbarHostState,
    api: ApiService,
    listState: MutableState<List<NotificationOut>>,
    loadingState: MutableState<Boolean>,
) {
    // The caller owns the state: on Ok the list value is replaced, on Err it is left unchanged.
    when (val r = safeCall { api.notifications() }) {
        is ApiResult.Ok -> listState.value = r.data.items
        is ApiResult.Err -> snackbar.showSnackbar(r.message)
    }
    // Runs only after any error snackbar has finished, because showSnackbar suspends until then.
    loadingState.value = false
}

/**
 * Keeps no state of its own except whether the menu is open; pin and delete default to doing
 * nothing, so callers may leave them out.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
internal fun NotificationRow(
    n: NotificationOut,
    onClick: () -> Unit,
    onPin: () -> Unit = {},
    onDelete: () -> Unit = {},
) {
    // Remembered inside the row, and the row is keyed by id, so an open menu stays with its
    // notification.
    var menuExpanded by remember { mutableStateOf(false) }
    // Types not listed here, including unknown ones, get the generic notification icon.
    val icon = when (n.type) {
        "moment_like" -> Icons.Filled.Favorite
        "comment" -> Icons.Filled.ChatBubble
        "reply" -> Icons.Filled.ChatBubble
        "comment_like" -> Icons.Filled.ThumbUp
        "friend_request", "friend_accept" -> Icons.Filled.PersonAdd
        else -> Icons.Filled.Notifications
    }
    // Known types get a fixed phrase and n.content is not shown; only other types display
    // n.content.
    val text = when (n.type) {
        "moment_like" -> "赞了你的帖子"
        "comment" -> "评论了你"
        "reply" -> "回复了你"
        "comment_like" -> "赞了你的评论"
        "friend_request" -> "请求加你为好友"
        "friend_accept" -> "通过了你的好友申请"
        else -> n.content
    }
    // Because this reads n.isRead, marking a row read locally changes its background at once,
    // before the server answers.
    val bg = if (n.isRead) Color.White else Color(0xFFF0F4FF)
    Box {
        // Padding comes before clip and combinedClickable, so the outer margin does not react to
        // taps and the press ripple stays inside the rounded corners.
        Surface(
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .combinedClickable(onClick = onClick, onLongClick = { menuExpanded = true }),
            color = bg,
        ) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                RalmevioAvatar(n.actorAvatar, size = 40.dp)
                Spacer(Modifier.width(10.dp))
                // Weight 1 takes all remaining width, keeping the type icon and unread dot pinned
                // to the right edge.
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Falls back to actorUsername when the nickname is empty or only
                        // whitespace.
                        Text(n.actorNickname.ifBlank { n.actorUsername }, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                        // The pinned badge follows isPinned, so it appears or disappears as soon
                        // as onPin updates the list locally.
                        if (n.isPinned) {
                            Spacer(Modifier.width(6.dp))
                            Text(
                                "置顶", color = Color.White, fontSize = 10.sp,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(Color(0xFFF44336))
                                    .padding(horizontal = 4.dp, vertical = 1.dp),
                            )
                        }
                    }
                    Text(text, color = Color(0xFF6B7A99), fontSize = 13.sp)
                    Text(timeAgo(n.createdAt), color = Color(0xFF9AA3B5), fontSize = 11.sp)
                }
                Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = BrandBlue)
                // The unread dot is removed from the row once isRead is true.
                if (!n.isRead) {
                    Spacer(Modifier.width(8.dp))
                    Box(Modifier.size(8.dp).clip(CircleShape).background(Color(0xFFF44336)))
                }
            }
        }
        // Placed in the same Box as the Surface, so the menu anchors to this row.
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false },
        ) {
            DropdownMenuItem(
                text = { Text(if (n.isPinned) "取消置顶" else "置顶") },
                onClick = { onPin(); menuExpanded = false },
            )
            // Delete runs without a confirmation step, unlike clearing all.
            DropdownMenuItem(
                text = { Text("删除", color = Color(0xFFF44336)) },
                onClick = { onDelete(); menuExpanded = false },
            )
        }
    }
}

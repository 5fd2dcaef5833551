/*
 * Renders one resource's detail page: its info, its comment list and actions to like, tip,
 * download, report and comment. All state lives in remembered values inside ResourceDetailScreen.
 * A LaunchedEffect first loads the detail and then the comments. Every network action runs on the
 * composition's coroutine scope through safeCall. On ApiResult.Ok the screen refreshes through
 * reload or loadComments, and on Err it shows the message in the snackbar. Downloading goes
 * Download button → buildResFileName → DlChooseDialog, and from there either DownloadCore with
 * DlStartDialog or an external browser chooser. Dialogs are composed after the Scaffold so they
 * draw above it.
 */
package com.ralmevio.community.ui.resource

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.DownloadCore
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResTipIn
import com.ralmevio.community.data.ResourceCommentIn
import com.ralmevio.community.data.ResourceCommentOut
import com.ralmevio.community.data.ResourceOut
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.CommentDialog
import com.ralmevio.community.ui.common.CommentSection
import com.ralmevio.community.ui.common.UiComment
import com.ralmevio.community.ui.common.DlChooseDialog
import com.ralmevio.community.ui.common.DlStartDialog
import com.ralmevio.community.ui.common.ImageViewerDialog
import com.ralmevio.community.ui.square.ReportDialog
import com.ralmevio.community.ui.square.extractId
import androidx.compose.material3.Text
import kotlinx.coroutines.launch

/**
 * Screen for resource rid: the dialogs below are driven by the boolean flags and list states
 * declared at the top, and each callback only flips those flags or launches a request.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResourceDetailScreen(nav: NavController, rid: Int) {
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    // Null until the first successful load; if it is still null once loading is false, the body
    // shows the not-found text.
    val resource = remember { mutableStateOf<ResourceOut?>(null) }
    // Starts true so the spinner shows on first frame; reload clears it after either outcome, so a
    // failed load ends on the not-found text.
    val loading = remember { mutableStateOf(true) }
    val showTip = remember { mutableStateOf(false) }
    // Kept as a String because it backs the text field directly; the default equals the first
    // preset chip, so that chip starts highlighted.
    val tipCount = remember { mutableStateOf("5") }
    // A non-empty list opens ImageViewerDialog and setting it back to empty closes it.
    val viewing = remember { mutableStateOf<List<String>>(emptyList()) }
    val viewingIndex = remember { mutableIntStateOf(0) }
    // 内置下载管理
    var showStart by remember { mutableStateOf(false) }
    val showChooseState = remember { mutableStateOf(false) }
    var showChoose by showChooseState
    // Download URL and computed file name, always set together just before showChoose is turned
    // on.
    val chUrlState = remember { mutableStateOf("") }
    var chUrl by chUrlState
    val chNameState = remember { mutableStateOf("") }
    var chName by chNameState
    // 举报弹窗
    val showRptState = remember { mutableStateOf(false) }
    var showRpt by showRptState
    val comments = remember { mutableStateOf<List<ResourceCommentOut>>(emptyList()) }
    var commentText by remember { mutableStateOf("") }
    var cmtDlgOpen by remember { mutableStateOf(false) }
    // 发评论（评论对话框与内联输入共用）：成功后清空输入、重载评论
    fun sendComment(t: String) = scope.launch {
        when (val res = safeCall { Repo.api.addResourceComment(rid, ResourceCommentIn(t)) }) {
            is ApiResult.Ok -> { commentText = ""; loadComments(rid, comments) }
            is ApiResult.Err -> snackbar.showSnackbar(res.message)
            else -> {}
        }
    }

    // Ok replaces the resource and Err shows the message; other ApiResult cases leave the state
    // unchanged. showSnackbar suspends until the snackbar is dismissed, so on an error loading
    // flips to false only after the message goes away.
    suspend fun reload() = reloadResource(snackbar, rid, resource, loading)
    // Keyed on rid, so it reruns when the id changes; detail and comments load one after the other
    // in the same coroutine.
    LaunchedEffect(rid) { reload(); loadComments(rid, comments) }
    // Falls back to 0 when there is no stored user JSON or no id in it, and is compared with each
    // comment's userId to decide who sees delete.
    val myId = RalmevioApp.store.currentUserJson?.let { extractId(it) } ?: 0

    // Arguments are file name, URL, dismiss, start the built-in download, and open in a browser.
    if (showChoose) DlChooseDialog(
        chName, chUrl,
        { showChoose = false },
        {
            try {
                // When the resource has no name, a fixed label is passed in its place; any
                // exception thrown while starting goes to the catch below.
                DownloadCore.start(ctx, chUrl, chName, resource.value?.name ?: "资源", "file")
                showStart = true
            } catch (e: Exception) {
                // The callback is not a suspend context, so showing the snackbar needs a launched
                // coroutine.
                scope.launch(block = DownloadFailureAction(snackbar, e))
            }
        },
        {
            try {
                // NEW_TASK is added to the view intent, and createChooser makes the system show a
                // picker instead of opening a default app straight away.
                ctx.startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(chUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), "选择浏览器"))
            } catch (e: Exception) {
                scope.launch(block = NoBrowserAction(snackbar))
            }
        },
    )
    // Confirming closes the dialog and moves to the downloads route.
    if (showStart) DlStartDialog(
        chName, { showStart = false },
        { showStart = false; nav.navigate("downloads") },
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("资源详情") },
                navigationIcon = { ResourceDetailBackIcon(nav) },
                actions = { ResourceDetailTopBarActions(ctx, showRptState) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface, titleContentColor = MaterialTheme.colorScheme.onSurface),
            )
        },
        bottomBar = {
            resource.value?.let { r ->
                Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 6.dp) {
                    // The bottom bar only exists once a resource is loaded, so r here is never
                    // null.
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        OutlinedButton(onClick = {
                            scope.launch {
                                // A successful like reloads the whole detail so the like count on
                                // screen comes from the server.
                                when (val res = safeCall { Repo.api.likeResource(rid) }) {
                                    is ApiResult.Ok -> reload()
                                    is ApiResult.Err -> snackbar.showSnackbar(res.message)
                                    else -> {}
                                }
                            }
                        }) { Text("点赞") }
                        // Tip pill and download button; a paid resource not yet unlocked is bought
                        // with coins first, otherwise the server's link opens the chooser.
                        DonateRowContent(r, showTip, scope, snackbar, rid, resource, loading, chUrlState, chNameState, showChooseState).invoke()
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        if (loading.value) { Box(Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MaterialTheme.colorScheme.primary, strokeWidth = 2.5.dp) }; return@Scaffold }
        // return@Scaffold leaves only the content lambda, so the top and bottom bars stay in place
        // around the spinner or the not-found text.
        val r = resource.value ?: run { Box(Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.Center) { Text("资源不存在") }; return@Scaffold }
        // One header item followed by one item per comment.
        LazyColumn(Modifier.padding(pad).fillMaxSize().background(MaterialTheme.colorScheme.background).padding(horizontal = 10.dp)) {
            item {
                // Captured during composition because copyText runs later from onClick, where
                // LocalContext cannot be read.
                val itemCtx = LocalContext.current
                Column(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
                    Text(r.name ?: "", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Tapping the author opens route user/{authorId}.
                        Box(Modifier.clickable(onClick = OpenUploaderAction(r, nav))) { StatText(Icons.Default.Person, r.uploaderName) }
                        StatText(Icons.Default.ThumbUp, r.likes.toString())
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(r.description ?: "")
                    val images = r.screenshots.map { ApiClient.absUrl(it) }
                    if (images.isNotEmpty()) {
                        // The index is reset to 0 before the list is set, so the viewer always
                        // opens on the first image.
                        TextButton(onClick = { viewingIndex.intValue = 0; viewing.value = images }) { Text("查看图片（${images.size}）") }
                    }
                    // Copy link appears only when the URL is non-blank, matching the check the
                    // Download button makes.
                    r.downloadUrl.takeIf { it.isNotBlank() }?.let { url ->
                        TextButton(onClick = { copyText(itemCtx, url) }) { Text("复制链接") }
                    }
                    Spacer(Modifier.height(8.dp))
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text("评论（${comments.value.size}）", fontWeight = FontWeight.Bold)
                        Spacer(Modifier.weight(1f))
                        // The label falls back to 写评论 whenever commentText is blank.
                        TextButton(onClick = { cmtDlgOpen = true }) { Text(commentText.ifBlank { "写评论" }) }
                    }
                }
            }
            // 评论区：内联输入发送、删除自己的评论、长评展开
            CommentSection(comments.value.map { UiComment(it.id, it.userId, it.nickname, it.avatar, it.content, createdAt = it.createdAt) },
                false, commentText, { commentText = it },
                onSubmit = { sendComment(commentText.trim()) },
                onDelete = { c -> scope.launch {
                    when (val res = safeCall { Repo.api.deleteResourceComment(c.id) }) {
                        is ApiResult.Ok -> {
                            loadComments(rid, comments)
                            if (!res.data.isSuccessful) snackbar.showSnackbar("删除失败(${res.data.code()})")
                        }
                        is ApiResult.Err -> snackbar.showSnackbar(res.message)
                        else -> {}
                    }
                } },
                myId = myId)
        }
    }

    // The dialog closes before the request is sent, so the result arrives only as a snackbar.
    if (showRpt) ReportDialog({ showRpt = false }, { reason, detail ->
        showRpt = false
        scope.launch { reportResourceAction(snackbar, rid, reason, detail) }
    })

    if (showTip.value) AlertDialog(
        onDismissRequest = { showTip.value = false },
        confirmButton = {
            TextButton(onClick = {
                val amount = tipCount.value.toIntOrNull()
                if (amount == null) scope.launch { snackbar.showSnackbar("请输入正确的金额") }
                else {
                    // Closed before the request; a successful tip then reloads the detail.
                    showTip.value = false
                    scope.launch {
                        when (val res = safeCall { Repo.api.resTip(rid, ResTipIn(amount)) }) {
                            is ApiResult.Ok -> { snackbar.showSnackbar("打赏成功"); reload() }
                            is ApiResult.Err -> snackbar.showSnackbar(res.message)
                            else -> {}
                        }
                    }
                }
            }) { Text("打赏") }
        },
        dismissButton = { TextButton(onClick = { showTip.value = false }) { Text("取消") } },
        title = { Text("打赏作者") },
        text = {
            Column {
                Text("感谢作者分享，打赏会全额转给作者", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.5.sp)
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A chip is highlighted only when the text equals its label exactly, so typing
                    // "10" lights the 10 chip while "010" lights none.
                    for (s in listOf("5", "10", "20", "50")) {
                        val selected = tipCount.value == s
                        Box(
                            Modifier.clip(RoundedCornerShape(50))
                                .background(if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                                .clickable { tipCount.value = s }
                                .padding(horizontal = 13.dp, vertical = 6.dp)
                        ) {
                            Text("$s 币", color = if (selected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                // Shares tipCount with the chips, so tapping a chip overwrites the field and
                // typing changes which chip is highlighted.
                OutlinedTextField(value = tipCount.value, onValueChange = { tipCount.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("自定义金额") }, singleLine = true)
            }
        },
    )

    // The dialog's second callback value is ignored; text that is blank after trimming keeps the
    // dialog open and sends nothing.
    if (cmtDlgOpen) CommentDialog({ cmtDlgOpen = false }, { text, _ ->
        val t = text.trim()
        if (t.isNotBlank()) {
            cmtDlgOpen = false
            sendComment(t)
        }
    })

    // The final true is passed through to ImageViewerDialog unchanged; dismissing clears viewing,
    // which removes the dialog on the next composition.
    if (viewing.value.isNotEmpty()) ImageViewerDialog(viewing.value, viewingIndex.intValue, { viewing.value = emptyList() }, true)
}

/**
 * Small icon and label pair used in the header; when tint is null the icon uses the same muted
 * color as the text.
 */
@Composable
private fun StatText(icon: ImageVector, text: String, tint: Color? = null) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, tint = tint ?: MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(13.dp))
        Spacer(Modifier.width(3.dp))
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
    }
}

/**
 * A top-level function so both the LaunchedEffect and the click callbacks can refresh the shared
 * comments state; a failed fetch keeps the previous list without any message.
 */
internal suspend fun loadComments(rid: Int, comments: MutableState<List<ResourceCommentOut>>) {
    val r = safeCall { Repo.api.resourceComments(rid) }
    if (r is ApiResult.Ok) comments.value = r.data
}

/** 重新拉取资源详情；失败时提示，最后结束加载 */
internal suspend fun reloadResource(
    snackbar: SnackbarHostState,
    rid: Int,
    rState: MutableState<ResourceOut?>,
    loadingState: MutableState<Boolean>,
) {
    when (val r = safeCall { Repo.api.resourceDetail(rid) }) { is ApiResult.Ok -> rState.value = r.data; is ApiResult.Err -> snackbar.showSnackbar(r.message) }
    loadingState.value = false
}

/**
 * Puts the text on the primary clip under the plain label "text" and confirms with a short toast.
 */
private fun copyText(ctx: Context, text: String) {
    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("text", text))
    Toast.makeText(ctx, "链接已复制到剪贴板", Toast.LENGTH_SHORT).show()
}

/**
 * Picks a local file name for a download: the URL's last path segment if it already has an
 * extension, otherwise the resource name plus a guessed extension.
 */
fun buildResFileName(url: String, resName: String?): String {
    val raw = url.substringBefore('?').substringBefore('#').substringAfterLast('/')
    // 已有可识别扩展名（点后 1~5 字符）则直接用，否则按 .zip/.rar/.7z/.doc/.pdf/.mp4/.png 等关键字推断
    val hasExt = raw.contains('.') && raw.substringAfterLast('.').length in 1..5
    if (raw.isNotBlank() && hasExt) return raw
    // The whole URL, query included, is searched case-insensitively and the first match wins, so
    // ".docx" must come before ".doc". For example, ".../dl?f=DATA.ZIP" has raw "dl", so the
    // result gets ".zip".
    val ext = when {
        url.contains(".zip", true) -> ".zip"
        url.contains(".rar", true) -> ".rar"
        url.contains(".7z", true) -> ".7z"
        url.contains(".apk", true) -> ".apk"
        url.contains(".pdf", true) -> ".pdf"
        url.contains(".docx", true) -> ".docx"
        url.contains(".doc", true) -> ".doc"
        url.contains(".xlsx", true) -> ".xlsx"
        url.contains(".mp4", true) -> ".mp4"
        url.contains(".mp3", true) -> ".mp3"
        // Both .jpg and .jpeg map to ".jpg"; a URL matching nothing falls through to ".bin".
        url.contains(".jpg", true) || url.contains(".jpeg", true) -> ".jpg"
        url.contains(".png", true) -> ".png"
        else -> ".bin"
    }
    // A null or blank name becomes resource_ plus the current millis, and Windows-illegal filename
    // characters become "_". The base is cut to 60 characters before the extension is added, so
    // "a/b" with ".pdf" gives "a_b.pdf".
    val base = (resName ?: "").ifBlank { "resource_${System.currentTimeMillis()}" }
        .replace(Regex("[\\\\/:*?\"<>|]"), "_")
        .take(60)
    return base + ext
}

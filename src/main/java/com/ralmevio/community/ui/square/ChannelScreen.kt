/*
 * Shows a channel directory in three tabs, lets the user subscribe to or leave approved channels,
 * and lets them submit new channels for review. ChannelScreen holds all list, tab and dialog
 * state. It fills that state once on entry and reloads it after every successful toggle or
 * creation, so the tabs and buttons follow the server. ChannelRow draws one channel from plain
 * values and reports clicks through a callback. CreateChannelDialog owns only its two text fields
 * and passes trimmed input up. reloadChannels runs the same three fetches but writes into
 * MutableState holders supplied by the caller.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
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
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.ChannelCreateIn
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChannelScreen(nav: NavController) {
    val api = Repo.api
    // This scope is tied to the composable, so toggle or create calls still pending are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }

    // Tab index 0 shows all channels and 1 shows joined ones; any other value falls through to the
    // user's own channels.
    var tab by remember { mutableIntStateOf(0) }
    // Each tab keeps its own list, so switching tabs needs no fetch. The joined list also decides
    // every row's button label, whichever tab is showing.
    var all by remember { mutableStateOf(emptyList<Channel>()) }
    var joined by remember { mutableStateOf(emptyList<Channel>()) }
    var mine by remember { mutableStateOf(emptyList<Channel>()) }
    // Starts true so the spinner shows until the first reload ends. Nothing sets it back to true,
    // so later reloads update the lists without showing the spinner.
    var loading by remember { mutableStateOf(true) }
    var showCreate by remember { mutableStateOf(false) }

    // Refreshes all three channel lists; failed calls keep the previous list.
    suspend fun reload() {
        // The three fetches run one after another, each waiting for the previous one. If all of
        // them fail, loading still turns false and the current tab shows the empty placeholder.
        when (val r = safeCall { api.channels() }) { is ApiResult.Ok -> all = r.data; else -> {} }
        when (val r = safeCall { api.joinedChannels() }) { is ApiResult.Ok -> joined = r.data; else -> {} }
        when (val r = safeCall { api.myChannels() }) { is ApiResult.Ok -> mine = r.data; else -> {} }
        loading = false
    }

    // A Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        reload()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("全部频道") },
                navigationIcon = { IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White) } },
                actions = { IconButton(onClick = { showCreate = true }) { Icon(Icons.Filled.Add, "创建频道", tint = Color.White) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White)
            )
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize().background(Color(0xFFF5F6FA))) {
            TabRow(selectedTabIndex = tab) {
                Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("全部频道") })
                Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("全部订阅") })
                Tab(selected = tab == 2, onClick = { tab = 2 }, text = { Text("我的频道") })
            }

            val list = when (tab) { 0 -> all; 1 -> joined; else -> mine }

            when {
                loading -> LoadingBox()
                list.isEmpty() -> EmptyBox("暂无频道")
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // Rows are keyed by channel id, so ids must be unique within a list, because a
                    // lazy list throws on duplicate keys.
                    items(list, key = { it.id }) { ch ->
                        val isJoined = joined.any { it.id == ch.id }
                        ChannelRow(
                            channel = ch,
                            joined = isJoined,
                            onToggle = {
                                scope.launch {
                                    // One call serves both joining and leaving. After a failure
                                    // nothing is reloaded, so the row keeps its old button state.
                                    val r = safeCall { api.toggleJoin(ch.id) }
                                    when (r) {
                                        is ApiResult.Ok -> {
                                            // showSnackbar suspends until the snackbar is
                                            // dismissed or times out, so the reload below starts
                                            // only after that.
                                            snackbar.showSnackbar(if (isJoined) "已退出频道" else "已订阅频道")
                                            reload()
                                        }
                                        is ApiResult.Err -> snackbar.showSnackbar(r.message)
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    // The dialog leaves composition whenever the flag is false, so its remembered fields start
    // empty on every opening.
    if (showCreate) {
        CreateChannelDialog(
            onDismiss = { showCreate = false },
            onCreate = { name, intro ->
                scope.launch {
                    // On failure only the error message appears. The dialog stays open and keeps
                    // the typed text so the user can retry.
                    when (val r = safeCall { api.createChannel(ChannelCreateIn(name, intro)) }) {
                        is ApiResult.Ok -> {
                            snackbar.showSnackbar("频道已创建，等待管理员审核")
                            // Because the snackbar above suspends, the dialog closes only after
                            // the confirmation snackbar goes away.
                            showCreate = false
                            reload()
                        }
                        is ApiResult.Err -> snackbar.showSnackbar(r.message)
                    }
                }
            }
        )
    }
}

/** 重新拉取三个频道列表（全部 / 已订阅 / 我的）；失败的请求保留原列表。 */
internal suspend fun reloadChannels(
    api: ApiService,
    all: MutableState<List<Channel>>,
    joined: MutableState<List<Channel>>,
    mine: MutableState<List<Channel>>,
    loading: MutableState<Boolean>,
) {
    // Same order and failure handling as the local reload, but the results go into holders the
    // caller owns, so whatever composition reads them recomposes.
    when (val r = safeCall { api.channels() }) { is ApiResult.Ok -> all.value = r.data; else -> {} }
    when (val r = safeCall { api.joinedChannels() }) { is ApiResult.Ok -> joined.value = r.data; else -> {} }
    when (val r = safeCall { api.myChannels() }) { is ApiResult.Ok -> mine.value = r.data; else -> {} }
    loading.value = false
}

@Composable
internal fun ChannelRow(channel: Channel, joined: Boolean, onToggle: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(46.dp).clip(RoundedCornerShape(12.dp)).background(Color(0xFFEAF1FF)),
                contentAlignment = Alignment.Center
            ) {
                // The badge shows the first character of the name; an empty name leaves the badge
                // blank.
                Text(channel.name.take(1), color = BrandBlue, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(channel.name, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    // Status is matched as an exact string. A status other than pending, rejected
                    // or approved gets no label and no button.
                    if (channel.status == "pending") { Spacer(Modifier.width(6.dp)); Text("审核中", color = Color(0xFFFF9800), fontSize = 10.sp) }
                    if (channel.status == "rejected") { Spacer(Modifier.width(6.dp)); Text("已驳回", color = Color(0xFFF44336), fontSize = 10.sp) }
                }
                // A blank or whitespace-only intro takes no line at all; a long intro is cut to
                // one line.
                if (channel.intro.isNotBlank()) Text(channel.intro, color = Color(0xFF9AA3B5), fontSize = 12.sp, maxLines = 1)
                Text("${channel.memberCount} 成员 · 创建者 ${channel.ownerName}", color = Color(0xFF9AA3B5), fontSize = 11.sp)
            }
            // Only approved channels offer the subscribe toggle; pending and rejected ones show
            // their label instead.
            if (channel.status == "approved") {
                OutlinedButton(onClick = onToggle) { Text(if (joined) "已订阅" else "订阅") }
            }
        }
    }
}

@Composable
private fun CreateChannelDialog(onDismiss: () -> Unit, onCreate: (String, String) -> Unit) {
    // Both fields live only inside the dialog and reach the screen only through onCreate.
    var name by remember { mutableStateOf("") }
    var intro by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(enabled = name.trim().length >= 2, onClick = { onCreate(name.trim(), intro.trim()) }) { Text("创建") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("创建频道") },
        text = {
            Column {
                OutlinedTextField(value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(), label = { Text("频道名称（至少2个字）") }, singleLine = true)
                Spacer(Modifier.height(10.dp))
                // The intro has no length check; maxLines limits how tall the field grows, not how
                // much text it takes.
                OutlinedTextField(value = intro, onValueChange = { intro = it }, modifier = Modifier.fillMaxWidth(), label = { Text("频道简介") }, maxLines = 3)
                Spacer(Modifier.height(8.dp))
                Text("创建后需管理员审核通过才公开", color = Color(0xFFFF9800), fontSize = 12.sp)
            }
        }
    )
}

/*
 * Two screens of the member area, each reading from Repo.api through safeCall and keeping the
 * results in remembered Compose state. RedeemScreen loads the user's VIP status and redeem history
 * once on entry and lets the user submit a card code. After a successful redeem it reloads both,
 * so the status card and the history list show the new grant. MessageScreen loads the
 * direct-message conversation list once and shows a spinner, an empty notice or a lazy list,
 * depending on its loading flag and the result. In both screens a failed request leaves the
 * earlier state in place instead of showing an error.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.DirectMsg
import com.ralmevio.community.data.RedeemBody
import com.ralmevio.community.data.RedeemRecord
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.VipInfo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.launch

// ─────────────────────── 会员卡密 ───────────────────────

@Composable
fun RedeemScreen(nav: NavController) {
    val api = Repo.api
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Holds the code as the text field normalizes it, trimmed and upper-cased on every change, so
    // the redeem call always receives that same form.
    var code by remember { mutableStateOf("") }
    // True from the moment a redeem is submitted until its result snackbar finishes. It disables
    // the button and swaps the button label for a spinner.
    var busy by remember { mutableStateOf(false) }
    // Stays null until vipMe succeeds, and the status card draws null the same way as a non-VIP
    // user.
    var info by remember { mutableStateOf<VipInfo?>(null) }
    var history by remember { mutableStateOf<List<RedeemRecord>>(emptyList()) }

    // 拉取当前 VIP 状态与兑换记录
    suspend fun load() {
        (safeCall { api.vipMe() } as? ApiResult.Ok)?.let { info = it.data }
        (safeCall { api.redeemHistory() } as? ApiResult.Ok)?.let { history = it.data }
    }

    // Keyed on Unit, so load runs once when the screen enters composition and not on each
    // recomposition. load calls vipMe and then redeemHistory in sequence. Any result that is not
    // ApiResult.Ok fails the as? cast and yields null, which leaves that piece of state untouched,
    // so one failed request does not clear the other's data.
    LaunchedEffect(Unit) {
        load()
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("会员卡密") }, navigationIcon = { BackIcon(nav) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = BrandBlue, titleContentColor = Color.White))
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { pad ->
        Column(modifier = Modifier.padding(pad).fillMaxSize().background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState()).padding(16.dp)) {
            // 当前 VIP 态
            Card(modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = BrandBlue.copy(alpha = 0.1f))) {
                Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    VipBadge(size = 14)
                    Spacer(Modifier.width(6.dp))
                    val v = info
                    // Comparing with true sends both a null info and an isVip of false to the
                    // regular-user branch.
                    if (v?.isVip == true) {
                        Text("已是 VIP", color = BrandBlue, fontWeight = FontWeight.Bold)
                        // A negative daysLeft is read as lifetime membership: daysLeft 30 shows 30
                        // days left, 0 shows 0 days, and -1 shows the lifetime label.
                        if (v.daysLeft >= 0) Text(" · 剩 ${v.daysLeft} 天",
                            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        else Text(" · 终身", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    } else {
                        Text("普通用户", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Spacer(Modifier.width(6.dp))
                        Text("兑换卡密升级 VIP", fontSize = 11.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }

            Spacer(Modifier.height(18.dp))
            Text("输入卡密", fontWeight = FontWeight.Bold, fontSize = 15.sp)
            Spacer(Modifier.height(8.dp))
            // Each change is trimmed, so a space typed at the end is removed at once, while a
            // pasted value keeps its inner spaces. Lower-case letters become upper-case, so typing
            // ab shows AB.
            OutlinedTextField(
                value = code, onValueChange = { code = it.trim().uppercase() },
                label = { Text("卡密") },
                placeholder = { Text("XD-VIP-A1B5-C2D9-E3F7") },
                modifier = Modifier.fillMaxWidth(), singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii)
            )
            Spacer(Modifier.height(12.dp))
            // The blank check shows a prompt and returns before busy is set, so an empty code
            // never reaches the API. busy is set before the coroutine starts, which disables the
            // button and blocks a second submission while the first is in flight.
            Button(
                onClick = {
                    if (code.isBlank()) { scope.launch { snackbar.showSnackbar("请输入卡密") }; return@Button }
                    busy = true
                    scope.launch {
                        // Both branches end in showSnackbar, which suspends until the message is
                        // dismissed or times out, so busy stays true and the button stays disabled
                        // until then. An Err with a blank message falls back to a generic failure
                        // text.
                        when (val r = safeCall { api.redeem(RedeemBody(code.trim())) }) {
                            is ApiResult.Ok -> {
                                // The field is cleared and load is awaited before the success
                                // message, so the status card and history are already refreshed
                                // when the snackbar appears.
                                code = ""
                                load()
                                snackbar.showSnackbar("兑换成功，已成为 VIP")
                            }
                            is ApiResult.Err -> snackbar.showSnackbar(r.message.ifBlank { "兑换失败" })
                        }
                        busy = false
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = !busy,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BrandBlue)
            ) {
                // The spinner replaces the label only while busy, which is also the only time the
                // button is disabled.
                if (busy) CircularProgressIndicator(modifier = Modifier.size(18.dp),
                    color = Color.White, strokeWidth = 2.dp)
                else Text("兑 换", fontWeight = FontWeight.Bold)
            }

            // The mall button below does not navigate anywhere. Tapping it only shows a snackbar
            // telling the user to get a code through customer service.
            Spacer(Modifier.height(10.dp))
            // 官方商城入口
            OutlinedButton(
                onClick = {
                    scope.launch { snackbar.showSnackbar("在线开通功能准备中，请联系客服获取卡密") }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, BrandBlue)
            ) {
                Icon(Icons.Filled.AddShoppingCart, null, modifier = Modifier.size(18.dp), tint = BrandBlue)
                Spacer(Modifier.width(6.dp))
                Text("官方商城 · 购买卡密", color = BrandBlue, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(6.dp))
            Text("前往官方商城购买，买完回到这里输入卡密兑换",
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.5.sp)

            Spacer(Modifier.height(24.dp))
            Text("兑换记录", fontWeight = FontWeight.Bold, fontSize = 15.sp)
            Spacer(Modifier.height(8.dp))
            // The history is drawn with forEach inside the scrolling Column rather than in a lazy
            // list, so every record is composed at once.
            if (history.isEmpty()) {
                Text("暂无兑换记录", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            } else {
                history.forEach { rec ->
                    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        shape = RoundedCornerShape(12.dp)) {
                        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                // A null code falls back to a generic card label.
                                Text(rec.code ?: "卡密", fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                                // Shows at most the first 16 characters of grantedAt; a shorter
                                // string is shown whole.
                                Text(rec.grantedAt.take(16),
                                    fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                            // Only year and lifetime are matched, and any other plan value is
                            // labeled as a monthly grant with daysAdded. For example, plan year
                            // with daysAdded 365 shows the year label plus +365d, while lifetime
                            // ignores daysAdded.
                            val plan = when (rec.plan) {
                                "year" -> "年会员 +${rec.daysAdded}d"
                                "lifetime" -> "终身"
                                else -> "月会员 +${rec.daysAdded}d"
                            }
                            Text(plan, fontSize = 12.sp, color = BrandBlue,
                                fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
            Spacer(Modifier.height(30.dp))
        }
    }
}

// ─────────────────────── 私信列表 ───────────────────────

@Composable
fun MessageScreen(nav: NavController) {
    val api = Repo.api
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    var msgs by remember { mutableStateOf<List<DirectMsg>>(emptyList()) }
    // Starts true, so the spinner shows on the first frame before the LaunchedEffect has run.
    var loading by remember { mutableStateOf(true) }

    // Sets loading around the single request. A failed request leaves msgs as it was, which on
    // first entry is empty, so a failure shows the same empty notice as having no conversations.
    suspend fun load() {
        loading = true
        (safeCall { api.directMessages() } as? ApiResult.Ok)?.let { msgs = it.data }
        loading = false
    }

    // Runs load once on entry; nothing else on this screen calls it again.
    LaunchedEffect(Unit) {
        load()
    }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text("私信") }, navigationIcon = { BackIcon(nav) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = BrandBlue, titleContentColor = Color.White))
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { pad ->
        Box(modifier = Modifier.padding(pad).fillMaxSize().background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart) {
            // The order of the branches matters. loading is checked first, so the empty notice
            // never shows while the request is pending; then comes the empty case, then the list.
            when { loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = BrandBlue)
                msgs.isEmpty() -> Text("暂无消息", modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> LazyColumn(modifier = Modifier.fillMaxSize().padding(12.dp)) {
                    // Rows are keyed by otherUid, so each conversation partner may appear only
                    // once in msgs, because LazyColumn rejects duplicate keys.
                    items(msgs, key = { it.otherUid }) { m ->
                        Card(modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(14.dp)) {
                            Row(modifier = Modifier.padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically) {
                                Box(modifier = Modifier.size(38.dp).clip(CircleShape)
                                    .background(BrandBlue.copy(alpha = 0.12f)),
                                    contentAlignment = Alignment.Center) {
                                    // The avatar shows the first character of the nickname; an
                                    // empty nickname leaves the circle blank.
                                    Text(m.nickname.take(1),
                                        color = BrandBlue, fontWeight = FontWeight.Bold)
                                }
                                Spacer(Modifier.width(10.dp))
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(m.nickname, fontWeight = FontWeight.SemiBold)
                                    Text(m.lastMessage, fontSize = 12.sp,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        maxLines = 1, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
                                }
                                // Only the last five characters of lastTime are shown, so a value
                                // ending in 12:30 displays 12:30.
                                Text(m.lastTime.takeLast(5),
                                    fontSize = 11.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                                // The badge is drawn only for a positive unread count. The number
                                // is printed in full inside an 18dp circle, with no cap for large
                                // counts.
                                if (m.unread > 0) {
                                    Spacer(Modifier.width(6.dp))
                                    Box(modifier = Modifier.size(18.dp).clip(CircleShape)
                                        .background(Color(0xFFEF4444)),
                                        contentAlignment = Alignment.Center) {
                                        Text(m.unread.toString(),
                                            color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

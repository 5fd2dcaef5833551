/*
 * Builds the profile tab as a scrolling column of white menu cards under a blue identity header,
 * with a sign-out button and a confirmation dialog at the bottom. On entry it parses the cached
 * user JSON once for the header. It then fetches VIP status, the task summary and the fresh
 * profile in sequence, keeping each only when the call returns ApiResult.Ok. The displayed VIP
 * status prefers the fetched value over the cached flag. The task data and the dialog flag live in
 * MutableState holders, so helper builders and action objects outside this function read or change
 * the same values.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.google.gson.Gson
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.TaskListOut
import com.ralmevio.community.data.UserOut
import com.ralmevio.community.data.VipInfo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.Routes
import com.ralmevio.community.ui.theme.BrandBlue

/** 我的：身份头部 + VIP 状态 + 任务中心 + 订单/地址/反馈/关于 + 退出登录。 */
@Composable
fun MineTab(nav: NavController) {
    val api = Repo.api
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }

    // Computed once per entry into composition. A missing cache and JSON that Gson cannot parse
    // both give null, which makes the header show "未登录" and Lv.1.
    val user = remember {
        val userRaw = RalmevioApp.store.currentUserJson
        userRaw?.let { runCatching { Gson().fromJson(it, UserOut::class.java) }.getOrNull() }
    }

    // VIP 信息异步拉取，本地用户信息为准底
    var vip by remember { mutableStateOf<VipInfo?>(null) }
    // Kept as a state object, not only a delegate, because the same holder is handed to
    // MineTabTaskMenuContent below, so both read one value.
    val taskState = remember { mutableStateOf<TaskListOut?>(null) }
    var task by taskState
    // Keyed on Unit, so it runs once while the tab stays composed and runs again if the tab
    // re-enters composition. The calls are awaited one after another, and a non-Ok result is
    // skipped without stopping the later calls.
    LaunchedEffect(Unit) {
        when (val r = safeCall { api.vipMe() }) { is ApiResult.Ok -> vip = r.data; else -> {} }
        when (val r = safeCall { api.tasks() }) { is ApiResult.Ok -> task = r.data; else -> {} }
        // The fresh profile goes only to the store. Because user above was remembered without
        // keys, the header here keeps the parsed cache until the tab is composed anew.
        when (val r = safeCall { api.me() }) { is ApiResult.Ok -> RalmevioApp.store.currentUserJson = Gson().toJson(r.data); else -> {} }
    }

    // Fetched VIP info wins once loaded, then the cached flag, then false. Cached true with vip
    // still null gives true, but a fetched isVip of false turns it false.
    val isVip = vip?.isVip ?: (user?.isVip ?: false)

    // Held as a MutableState so the action objects passed to the button and the dialog work on the
    // same flag that showSignOut reads.
    val showSignOutState = remember { mutableStateOf(false) }
    var showSignOut by showSignOutState

    // The Scaffold padding is applied before the background and the scroll, so the content starts
    // below the top bar.
    Scaffold(topBar = { MineTopBar() }, snackbarHost = { SnackbarHost(snackbar) }) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().background(Color(0xFFF5F6FA))
                .verticalScroll(rememberScrollState())
        ) {
            // ── 头部身份卡 ───────────────────────────────
            Card(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = BrandBlue),
            ) { MineHeader(nav, user, isVip) }

            // ── VIP 入口卡 ───────────────────────────────
            MenuCard {
                // Both the labels and the destination switch on isVip: members go to the VIP
                // center, and others go to the opening page.
                MenuRow(
                    icon = if (isVip) Icons.Filled.Star else Icons.Filled.WorkspacePremium,
                    title = if (isVip) "小德VIP·会员中心" else "开通小德VIP",
                    subtitle = if (isVip) "已享会员权益" else "解锁 ≈1.5元/日 的增值服务",
                    highlight = isVip,
                    onClick = { nav.navigate(if (isVip) Routes.VIP_CENTER else Routes.VIP_OPEN) },
                )
                Divider()
                MenuRow(
                    icon = Icons.Filled.AccountBalanceWallet,
                    title = "我的钱包",
                    subtitle = "余额 · 充值 · 流水",
                    onClick = { nav.navigate(Routes.WALLET) },
                )
            }

            // ── 任务中心 / 积分 ─────────────────────────
            MenuCard {
                // Copied into a local because a delegated var cannot be smart-cast, and the null
                // check below needs a stable value.
                val taskInfo = task
                MenuRow(
                    icon = Icons.Filled.CardGiftcard,
                    title = "签到 & 任务",
                    subtitle = if (taskInfo != null) {
                        // Parts are joined with " · "; the task summary carries only today's sign-in
                        // flag, so this reads "今日已签到" or "可签到".
                        val parts = mutableListOf<String>()
                        if (taskInfo.signedToday) parts += "今日已签到"
                        if (!taskInfo.signedToday) parts += "可签到"
                        parts.joinToString(" · ")
                    } else "签到领金币 · 首拍/首充赢折扣券",
                    onClick = { nav.navigate(Routes.TASKS) },
                )
            }

            // ── 订单 / 地址 / 反馈 / 关于 ─────────────
            MenuCard {
                // The trailing lambda is MenuRow's onClick. With highlight left false, the icon
                // and title use the normal colours.
                MenuRow(Icons.Filled.Receipt, "我的订单", "反拍 · 代拍 · 跑腿") { nav.navigate(Routes.ORDERS) }
            }

            MenuCard {
                // An empty subtitle hides the second line, because MenuRow only draws subtitle when it
                // is not blank.
                MenuRow(Icons.Filled.LocationOn, "收货 / 寄件地址管理", "") { nav.navigate(Routes.ADDRESSES) }
            }

            MenuCard {
                MenuRow(Icons.Filled.ReportProblem, "意见反馈 / Bug", "每月首次反馈赠 2 折券") { nav.navigate(Routes.FEEDBACK) }
            }

            MenuCard {
                MenuRow(Icons.Filled.Info, "关于小德 / 使用协议", "") { nav.navigate(Routes.ABOUT) }
            }

            // Each builder's result is invoked with this card's ColumnScope as receiver, so its
            // rows land inside this card. The task builder gets taskState, so it sees the task
            // summary once the fetch fills it.
            MenuCard { MineTabTaskMenuContent(user, taskState, nav)(this) }
            MenuCard { MineTabSocialMenuContent(nav)(this) }
            MenuCard { MineTabAccountMenuContent(nav)(this) }
            MenuCard { MineTabSupportMenuContent(nav)(this) }
            MenuCard { with(MineTabMenuCardContent(nav)) { MenuCard() } }

            Spacer(Modifier.height(16.dp))
            Button(
                onClick = ShowSignOutAction(showSignOutState),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(48.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color(0xFFF44336)),
            ) { Text("退出登录", fontWeight = FontWeight.Medium, fontSize = 15.sp) }
            Spacer(Modifier.height(40.dp))
        }
    }

    // 确认「退出」清空会话并同步登录态，根界面随之回到登录页。
    if (showSignOut) {
        // Tapping outside the dialog and pressing 取消 both use HideSignOutAction; only the 退出
        // button runs SignOutConfirmAction.
        AlertDialog(
            onDismissRequest = HideSignOutAction(showSignOutState),
            confirmButton = { TextButton(onClick = SignOutConfirmAction(showSignOutState)) { Text("退出") } },
            dismissButton = { TextButton(onClick = HideSignOutAction(showSignOutState)) { Text("取消") } },
            title = { Text("退出登录？") },
            text = { Text("下次可用短信 / 微信快速登录。") },
        )
    }
}

/**
 * Wraps rows in a full-width white card with 12dp sides and 5dp vertical gaps. The content lambda
 * runs in the inner Column's scope, so callers can stack rows and dividers directly.
 */
@Composable
private fun MenuCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        content = { Column(Modifier.padding(vertical = 2.dp)) { content() } },
    )
}

/**
 * Draws one tappable row: an icon, a title with an optional subtitle, and a trailing chevron. The
 * whole padded row is the click target. Highlight turns the icon and title orange and makes the
 * title bold. A null or blank subtitle is dropped, leaving a single line.
 */
@Composable
internal fun MenuRow(icon: androidx.compose.ui.graphics.vector.ImageVector, title: String, subtitle: String? = null, highlight: Boolean = false, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, modifier = Modifier.size(22.dp), tint = if (highlight) Color(0xFFFF9800) else BrandBlue)
        Spacer(Modifier.width(14.dp))
        // weight(1f) lets the text take the leftover width, so the chevron stays at the right edge
        // however long the title is.
        Column(Modifier.weight(1f)) {
            Text(title, fontSize = 15.sp, color = if (highlight) Color(0xFFFF9800) else Color(0xFF2C3550), fontWeight = if (highlight) FontWeight.Bold else FontWeight.Normal)
            if (!subtitle.isNullOrBlank()) Text(subtitle, fontSize = 11.sp, color = Color(0xFF9AA3B5))
        }
        Icon(Icons.Filled.ChevronRight, null, modifier = Modifier.size(20.dp), tint = Color(0xFFC5CCDA))
    }
}

/**
 * The 52dp start inset equals the row's 16dp padding plus the 22dp icon plus the 14dp spacer. The
 * line therefore starts under the title text, not under the icon.
 */
@Composable internal fun Divider() { HorizontalDivider(Modifier.padding(start = 52.dp), color = Color(0xFFF0F2F6)) }

/** 顶栏：标题「我的」。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MineTopBar() {
    TopAppBar(
        title = { Text("我的") },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White),
    )
}

/** 身份卡：头像、昵称、账号与 VIP 标识；点击进入编辑资料。 */
@Composable
private fun MineHeader(nav: NavController, user: UserOut?, isVip: Boolean) {
    // clickable comes before padding, so the 18dp padding is part of the tap area that opens the
    // "edit_profile" route.
    Row(
        Modifier.fillMaxWidth().clickable { nav.navigate("edit_profile") }.padding(18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = user?.avatar?.ifBlank { null }?.let { ApiClient.absUrl(it) }, contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(56.dp).clip(CircleShape).background(Color.White.copy(0.3f)),
        )
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            // Falls back from a null or blank nickname to the username, then to "未登录". For
            // example, nickname "" with username "abc" shows "abc".
            Text(user?.nickname?.ifBlank { null } ?: user?.username ?: "未登录", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // With no user this reads "@ · Lv.1", since username falls back to an empty string and
            // level falls back to 1.
            Text("@${user?.username ?: ""} · Lv.${user?.level ?: 1}", color = Color.White.copy(0.8f), fontSize = 12.sp)
        }
        // The VIP label appears only when isVip is true, sitting between the name column and the
        // chevron.
        if (isVip) Text("VIP", color = Color(0xFFFFD54F), fontWeight = FontWeight.Bold)
        Icon(Icons.Filled.ChevronRight, null, tint = Color.White)
    }
}

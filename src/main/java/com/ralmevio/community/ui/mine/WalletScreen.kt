/*
 * Renders the wallet page: a gradient card for coins with level badge, balance, action buttons and
 * three totals; a second card for the community currency; and a list of balance log entries.
 * WalletScreen holds the fetched wallet and account data in remembered state and fills it through
 * a local suspend load(), run once on entry and again from the refresh button. Until the first
 * load finishes, only a loading box is shown. Log rows come from LogRow, which falls back to
 * kindLabel for text, and all large amounts go through fmtNum.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.NorthEast
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SouthWest
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.data.AccountInfo
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.BalanceLogItem
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.WalletCoinPart
import com.ralmevio.community.data.WalletInfo
import com.ralmevio.community.data.WalletXdPart
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.LoadingBox
import kotlinx.coroutines.launch

/** 我的钱包：金币资产卡 + 小德币 + 流水记录。 */
@Composable
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
fun WalletScreen(nav: NavController) {
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    val clipboard = LocalContext.current

    // Null until a successful fetch; readers below substitute default-constructed parts, so the
    // cards still render if the request fails.
    var wallet by remember { mutableStateOf<WalletInfo?>(null) }
    var account by remember { mutableStateOf<AccountInfo?>(null) }
    // Starts true and is only ever set to false, so a later refresh keeps the old data on screen
    // instead of showing the spinner again.
    var loading by remember { mutableStateOf(true) }
    // Toggled by the expand/collapse text under the log list; the list shows at most 8 entries
    // while this is false.
    var showAllLogs by remember { mutableStateOf(false) }

    // Runs the two requests one after the other; a result that is not ApiResult.Ok leaves the
    // previous value untouched. Loading is cleared either way, so a failed first load still leaves
    // the spinner and shows the defaults.
    suspend fun load() {
        (safeCall { Repo.api.wallet() } as? ApiResult.Ok)?.let { wallet = it.data }
        (safeCall { Repo.api.tipAccount() } as? ApiResult.Ok)?.let { account = it.data }
        loading = false
    }

    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load() }

    val brandDeep = Color(0xFF3CC9A4)
    val bg = Color(0xFFF7F8FA)
    val coin = wallet?.coin ?: WalletCoinPart()
    val xd = wallet?.xd ?: WalletXdPart()
    val logs = account?.logs.orEmpty()
    // For example, 12 entries with showAllLogs false gives the first 8; the toggle below then
    // offers all 12.
    val shownLogs = if (showAllLogs) logs else logs.take(8)

    Scaffold(
        containerColor = bg,
        snackbarHost = { SnackbarHost(snack) },
        topBar = {
            Surface(color = Color.White) {
                androidx.compose.material3.TopAppBar(
                    title = { Text("我的钱包", fontWeight = FontWeight.Bold, color = Color(0xFF1F2937), fontSize = 18.sp) },
                    navigationIcon = {
                        IconButton(onClick = { nav.popBackStack() }) {
                            Text("←", color = Color(0xFF111827), fontSize = 24.sp, fontWeight = FontWeight.Bold)
                        }
                    },
                    actions = {
                        TextButton(onClick = { scope.launch { load() } }) {
                            Text("刷新", color = brandDeep, fontWeight = FontWeight.Medium, fontSize = 14.sp)
                        }
                    },
                )
            }
        },
    ) { pad ->
        if (loading) {
            Box(Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.TopStart) { LoadingBox() }
            // Returning early skips the LazyColumn entirely, so nothing below reads wallet or
            // account while the first load is pending.
            return@Scaffold
        }
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp)) {
            // ─── 金币资产卡 ────────────────────────────────
            item {
                // 青绿 → 青蓝 渐变资产卡
                val wGrad = Brush.linearGradient(listOf(Color(0xFF10B981), Color(0xFF06B6D4), Color(0xFF6366F1)))
                Column(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(wGrad)
                        .padding(horizontal = 22.dp, vertical = 24.dp),
                ) {
                    // The weighted spacer takes all free width, pushing the level badge to the
                    // right edge of the card.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("可用金币", color = Color(0xE0FFFFFF), fontSize = 13.sp)
                        Spacer(Modifier.weight(1f))
                        // 等级徽标
                        Row(
                            Modifier.clip(RoundedCornerShape(50)).background(Color(0x4DFFFFFF))
                                .padding(horizontal = 10.dp, vertical = 3.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("🏅", fontSize = 10.sp); Spacer(Modifier.width(3.dp))
                            Text("Lv.${coin.level}", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    Text(fmtNum(coin.balance.toInt()), color = Color.White, fontSize = 38.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Fixed text, not built from server data; its weight lets it shrink so the
                        // two buttons keep their natural width.
                        Text("签到 +10 · 发帖 +20 · 优质 +50", color = Color(0xE0FFFFFF), fontSize = 11.sp, modifier = Modifier.weight(1f))
                        // 使用金币
                        WalletActionBtn(text = "使用", icon = Icons.Default.ShoppingCart, solid = false) {
                            nav.navigate("coin")
                        }
                        Spacer(Modifier.width(8.dp))
                        WalletActionBtn(text = "扫码充值", icon = Icons.Default.QrCodeScanner, solid = true) {
                            // The route comes from Routes.scanner with "wallet" as its argument.
                            nav.navigate(com.ralmevio.community.ui.Routes.scanner("wallet"))
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    // 3 列统计，带分隔线
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The three stats share width equally through weight(1f); the 1 dp boxes
                        // between them are the dividers.
                        StatMini("累计获得", fmtNum(coin.totalEarned), Color(0xFAFFFFFF), Modifier.weight(1f))
                        Box(Modifier.width(1.dp).height(32.dp).background(Color(0x38FFFFFF)))
                        StatMini("累计消费", fmtNum(coin.totalSpent), Color(0xFAFFFFFF), Modifier.weight(1f))
                        Box(Modifier.width(1.dp).height(32.dp).background(Color(0x38FFFFFF)))
                        StatMini("签到天数", "${coin.signDays}", Color(0xFAFFFFFF), Modifier.weight(1f))
                    }
                }
                Spacer(Modifier.height(12.dp))
            }

            // ─── 小德币卡 ──────────────────────────────────
            item {
                val dGrad = Brush.linearGradient(listOf(Color(0xFFF59E0B), Color(0xFFEF4444), Color(0xFFEC4899)))
                Column(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(dGrad)
                        .padding(horizontal = 22.dp, vertical = 24.dp),
                ) {
                    Text("小德币（社区币）", color = Color(0xE0FFFFFF), fontSize = 13.sp)
                    Spacer(Modifier.height(10.dp))
                    Text(fmtNum(xd.balance.toInt()), color = Color.White, fontSize = 38.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(14.dp))
                    Row {
                        StatMini("累计获得", fmtNum(xd.totalEarned), Color.White, Modifier.weight(1f))
                        StatMini("累计消费", fmtNum(xd.totalSpent), Color.White, Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(14.dp))
                    // 绑定/打开小德银行、金币互换、卡密兑换
                    Row {
                        WalletActionBtn(if (xd.bound) "小德银行" else "绑定银行", Icons.Default.AccountBalance, true,
                            OpenBankBindOrHome(wallet ?: WalletInfo(), clipboard, scope, snack))
                        Spacer(Modifier.width(8.dp))
                        WalletActionBtn("兑换", Icons.Default.SwapHoriz, false, WalletSwapAction(nav))
                        Spacer(Modifier.width(8.dp))
                        WalletActionBtn("卡密兑换", Icons.Default.Redeem, false, WalletRedeemNavigation1(nav))
                    }
                }
                Spacer(Modifier.height(16.dp))
            }

            // ─── 流水记录表头 ──────────────────────────────
            item { SectionHeader("流水记录", logs.size) }

            // Emptiness is tested on the trimmed list, which is empty only when logs itself is
            // empty.
            if (shownLogs.isEmpty()) {
                item { com.ralmevio.community.ui.common.EmptyBox("暂无流水", Modifier.padding(vertical = 40.dp)) }
            } else {
                itemsIndexed(shownLogs) { idx, log ->
                    LogRow(log)
                    // Draws a divider only between rows: with 3 rows, indices 0 and 1 get one and
                    // the last does not.
                    if (idx < shownLogs.size - 1) {
                        Box(Modifier.padding(horizontal = 16.dp).height(0.5.dp).fillMaxWidth().background(Color(0xFFF3F4F6)))
                    }
                }
                // The toggle appears only when there are more than 8 entries, matching the take(8)
                // limit; with exactly 8 all are already shown and no toggle is needed.
                if (logs.size > 8) {
                    item {
                        Text(
                            if (showAllLogs) "收起" else "展开全部 ${logs.size} 条",
                            color = com.ralmevio.community.ui.theme.BrandBlue, fontSize = 12.sp,
                            modifier = Modifier.fillMaxWidth().clickable { showAllLogs = !showAllLogs }
                                .padding(vertical = 14.dp),
                            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

/**
 * A pill button whose solid flag swaps the scheme: solid gives a white background with
 * brand-colored icon and text, otherwise a translucent background with white icon and text.
 */
@Composable
private fun WalletActionBtn(text: String, icon: ImageVector, solid: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.clip(CircleShape)
            .background(if (solid) Color.White else Color(0x33FFFFFF))
            .clickable(onClick = onClick)
            .padding(horizontal = 13.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(14.dp), tint = if (solid) Color(0xFF3CC9A4) else Color.White)
        Spacer(Modifier.width(4.dp))
        Text(text, color = if (solid) Color(0xFF3CC9A4) else Color.White,
            fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Shows the value above its label; tint colors only the value, while the label keeps a fixed grey.
 */
@Composable
internal fun StatMini(label: String, value: String, tint: Color, modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = tint, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(3.dp))
        Text(label, color = Color(0xFF9CA3AF), fontSize = 11.sp)
    }
}

/**
 * Draws one balance log entry: a direction icon, the entry text and time, and the signed amount
 * with the optional balance after it.
 */
@Composable
private fun LogRow(item: BalanceLogItem) {
    // Zero counts as not positive, so a zero delta is drawn red, with the outgoing icon and no
    // plus sign.
    val positive = item.delta > 0
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(34.dp).clip(CircleShape)
                .background(if (positive) Color(0x1410B981) else Color(0x14EF4444)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                if (positive) Icons.Default.SouthWest else Icons.Default.NorthEast,
                contentDescription = null, modifier = Modifier.size(17.dp),
                tint = if (positive) Color(0xFF34C759) else Color(0xFFEF4444),
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                item.detail.ifBlank { kindLabel(item.kind) },
                color = Color(0xFF111827), fontSize = 13.5.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(2.dp))
            // Replaces the date-time separator with a space and keeps the first 16 characters,
            // which for an ISO-style timestamp ends at the minutes.
            Text(item.createdAt.replace("T", " ").take(16), color = Color(0xFF9CA3AF), fontSize = 11.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            // Only positives get an explicit plus; negatives already carry their minus from Int's
            // string form, so -20 shows as "-20".
            Text(
                "${if (positive) "+" else ""}${item.delta}",
                color = if (positive) Color(0xFF34C759) else Color(0xFFEF4444),
                fontSize = 14.5.sp, fontWeight = FontWeight.Bold,
            )
            // A balance of exactly zero is treated the same as absent and hidden.
            if (item.balanceAfter != 0) {
                Spacer(Modifier.height(2.dp))
                Text("余额 ${item.balanceAfter}", color = Color(0xFFB0B5C0), fontSize = 10.5.sp)
            }
        }
    }
}

/**
 * Maps server kind codes to display labels; any unknown or empty code gets the generic fallback in
 * the else branch.
 */
private fun kindLabel(kind: String): String = when (kind) {
    "sign_in"       -> "每日签到"
    "task"          -> "任务奖励"
    "vip"           -> "会员购买"
    "buy_app"       -> "购买应用"
    "buy_resource"  -> "购买资源"
    "tip"           -> "打赏"
    "receive_tip"   -> "收到打赏"
    "admin"         -> "管理员调整"
    "redeem"        -> "兑换商品"
    else            -> "金币变动"
}

/**
 * Values of ten thousand or more are scaled down and shown with one decimal and the 万 unit: 12345
 * becomes "1.2万". Smaller values, including negatives, are printed as they are, so 9999 stays
 * "9999".
 */
fun fmtNum(v: Int): String = if (v >= 10_000) "%.1f万".format(v / 10_000.0) else "$v"

/** 分组表头：标题 + 条数 */
@Composable
private fun SectionHeader(title: String, count: Int) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = Color(0xFF1F2937), fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(6.dp))
        Text("$count", color = Color(0xFF9CA3AF), fontSize = 12.sp)
    }
}

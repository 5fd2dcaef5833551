/*
 * Shows a screen for exchanging 金币 and 小德币: it loads balances and a rate, lets the user pick a
 * direction and type a whole-number amount, then posts the swap. On first composition a
 * LaunchedEffect runs load(), which tries swapInfo() and, if that result is not Ok, falls back to
 * wallet() for balances only. All state lives in remembered variables inside SwapScreen, so
 * derived values such as the balance in yuan, the expected output and whether the button is
 * enabled are recomputed on every recomposition. After a successful swap the same load() runs
 * again to refresh balances. DirectionTab is a stateless tab that reports clicks back to
 * SwapScreen.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.SwapReq
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.common.wpCardBg
import kotlinx.coroutines.launch

// 小德币兑换：金币 ↔ 小德币，先取兑换信息，失败时退回钱包余额。
// 未绑定则提示去绑定，兑换按钮不可用。
@Composable
fun SwapScreen(nav: NavController) {
    // The swap request is launched in this scope, which is cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // The Scaffold's SnackbarHost and the click handler share this state, so messages from the
    // coroutine appear in this screen.
    val snack = remember { SnackbarHostState() }
    val primary = Color(0xFF3CC9A4)
    // Held in cents. Display and checks use coins / 100.0, e.g. 2550 becomes 25.50.
    var coins by remember { mutableStateOf(0) }
    var xd by remember { mutableStateOf(0.0) }
    var bound by remember { mutableStateOf(false) }
    // 金币 per 小德币. It stays 10.0 until swapInfo succeeds, and load() never stores a non-positive
    // value.
    var rate by remember { mutableStateOf(10.0) }
    // The default text matches the default rate, so the offline case still reads consistently.
    var rateText by remember { mutableStateOf("1 小德币 ≈ 10.00 金币") }
    var rateOnline by remember { mutableStateOf(false) }
    // Starts true so only the spinner shows until load() finishes, whichever branch it takes.
    var loading by remember { mutableStateOf(true) }
    // While true, canSwap is false and the button shows a progress indicator, which blocks double
    // submits.
    var submitting by remember { mutableStateOf(false) }
    // true means 金币 → 小德币. It picks the direction string sent to the server, the labels and which
    // balance limits the amount.
    var coinToXd by remember { mutableStateOf(true) }
    // Holds only digits with leading zeros removed, as enforced by onValueChange.
    var input by remember { mutableStateOf("") }

    // A non-Ok swapInfo result, including Err, falls through to wallet(). If that also fails,
    // earlier balances stay as they are and only loading is cleared, so the screen still renders.
    suspend fun load() {
        val r = safeCall { Repo.api.swapInfo() }
        if (r is ApiResult.Ok) {
            val d = r.data
            coins = d.coinCents; xd = d.xdBalance; bound = d.xdBound
            // A zero or negative rate from the server is replaced by 10.0 so the division in
            // expectOut stays meaningful.
            rate = if (d.coinPerXd > 0) d.coinPerXd else 10.0
            // Blank server text is rebuilt from the rate, e.g. a rate of 12.5 gives "1 小德币 ≈ 12.50
            // 金币".
            rateText = d.rateText.ifBlank { "1 小德币 ≈ ${"%.2f".format(rate)} 金币" }
            rateOnline = d.rateOnline
            // Returning here skips the wallet fallback once swapInfo has filled every field.
            loading = false
            return
        }
        // This path sets balances and binding only. rate, rateText and rateOnline keep their
        // defaults or earlier values.
        val w = safeCall { Repo.api.wallet() }
        if (w is ApiResult.Ok) {
            coins = w.data.coin.balanceCents; xd = w.data.xd.balance; bound = w.data.xd.bound
        }
        loading = false
    }
    // The Unit key runs load() once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load() }

    val coinYuan = coins / 100.0
    // Empty input gives 0. Input is capped at 9 digits, so the largest value, 999999999, still
    // fits in an Int.
    val inputAmt = input.toIntOrNull() ?: 0
    val inputOk = inputAmt > 0
    // Example: input 50 at rate 10 gives 5.0 小德币.
    val expectOut = if (rate > 0) inputAmt / rate else inputAmt / 10.0  // 汇率无效时兜底 1:10
    // Every direction needs a positive amount, binding and no request in flight. From 金币 the typed
    // amount is compared with coinYuan, e.g. coins 2550 with input 30 gives 30 > 25.5, so the
    // button is disabled. The other direction compares expectOut with the 小德币 balance.
    val canSwap = inputOk && bound && !submitting &&
        (if (coinToXd) inputAmt <= coinYuan else expectOut <= xd)

    Scaffold(
        topBar = { Surface(color = Color.White) { SwapTopBar(nav) } },
        snackbarHost = { SnackbarHost(snack) },
        containerColor = Color(0xFFF7F8FA),
    ) { padding ->
        if (loading) {
            // Returning from the content lambda leaves only the spinner on screen while loading.
            Box(Modifier.padding(padding).fillMaxSize()) { LoadingBox() }
            return@Scaffold
        }
        Column(Modifier.padding(padding).fillMaxSize().padding(horizontal = 16.dp, vertical = 14.dp)) {
            // 余额卡
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp))
                    .background(Brush.linearGradient(listOf(primary, Color(0xFFA78BFA))))
                    .padding(18.dp),
            ) {
                Column {
                    Text("我的余额", fontSize = 12.5.sp, color = Color(0xCCFFFFFF))
                    Spacer(Modifier.height(10.dp))
                    Row(verticalAlignment = Alignment.Bottom) {
                        Column(Modifier.weight(1f)) {
                            Text("金币", fontSize = 11.sp, color = Color(0xB3FFFFFF))
                            Spacer(Modifier.height(2.dp))
                            Text("%.2f".format(coinYuan), fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Color.White)
                        }
                        Column(Modifier.weight(1f)) {
                            Text("小德币", fontSize = 11.sp, color = Color(0xB3FFFFFF))
                            Spacer(Modifier.height(2.dp))
                            Text("%.2f".format(xd), fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Color.White)
                        }
                    }
                }
            }

            Spacer(Modifier.height(14.dp))

            // The banner explains why the button is inactive, since canSwap already requires
            // bound.
            if (!bound) {
                Box(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFFFFF3E0)).padding(14.dp),
                ) {
                    Column {
                        Text("还没有绑定小德银行", fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFFE8890C))
                        Spacer(Modifier.height(4.dp))
                        Text("绑定后才能金币与小德币互换", fontSize = 11.5.sp, color = Color(0xFFB57A2E))
                    }
                }
                Spacer(Modifier.height(14.dp))
            }

            // 方向切换
            Row(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(wpCardBg())
                    .padding(6.dp),
            ) {
                // Each tab clears the input, so an amount typed for one direction is never carried
                // into the other.
                DirectionTab("金币 → 小德币", coinToXd, Modifier.weight(1f)) { coinToXd = true; input = "" }
                DirectionTab("小德币 → 金币", !coinToXd, Modifier.weight(1f)) { coinToXd = false; input = "" }
            }

            Spacer(Modifier.height(16.dp))

            // 金额输入卡
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(wpCardBg()).padding(16.dp),
            ) {
                Column {
                    Text(if (coinToXd) "输入要花掉的金币" else "输入要换成的金币", fontSize = 12.5.sp, color = Color(0xFF6B7280))
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Non-digits are dropped. An edit that would exceed 9 digits is ignored
                        // and the previous value kept. Leading zeros are trimmed: "007" becomes
                        // "7", "000" becomes "0", and an empty result stays empty.
                        TextField(
                            value = input,
                            onValueChange = { v ->
                                val digits = v.filter { it.isDigit() }
                                if (digits.length <= 9) input = digits.trimStart('0').ifEmpty { if (digits.isEmpty()) "" else "0" }
                            },
                            modifier = Modifier.weight(1f),
                            placeholder = { Text("0") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent,
                                focusedIndicatorColor = primary, unfocusedIndicatorColor = Color(0xFFE5E7EB),
                            ),
                        )
                        Text("金币", fontSize = 13.sp, color = Color(0xFF6B7280))
                    }
                    // The preview appears only once something has been typed.
                    if (input.isNotBlank()) {
                        Spacer(Modifier.height(10.dp))
                        Box(
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(9.dp)).background(Color(0xFFF3F0FF)).padding(11.dp),
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(if (coinToXd) "将得到" else "将消耗", fontSize = 12.5.sp, color = Color(0xFF6B7280))
                                Spacer(Modifier.weight(1f))
                                // Shows expectOut with two decimals, e.g. input 25 at rate 10
                                // shows 2.50.
                                Text("%.2f 小德币".format(expectOut), fontSize = 14.sp, color = primary, fontWeight = FontWeight.Bold)
                            }
                        }
                        if (inputOk && !(if (coinToXd) inputAmt <= coinYuan else expectOut <= xd)) {
                            Spacer(Modifier.height(6.dp))
                            Text(
                                rateText + (if (rateOnline) "" else "（离线汇率）"),
                                fontSize = 11.5.sp,
                                color = Color(0xFFEB5757),
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            Text("兑换比例：$rateText", Modifier.padding(start = 4.dp), color = Color(0xFF9CA3AF), fontSize = 11.5.sp)

            // This weighted spacer takes the leftover height, so the button sits at the bottom of
            // the column.
            Spacer(Modifier.weight(1f))

            // 操作按钮
            Box(
                Modifier.fillMaxWidth().height(48.dp).clip(RoundedCornerShape(14.dp))
                    .background(if (canSwap) primary else Color(0xFFD9D5F2))
                    .clickable(enabled = canSwap) {
                        // Set before launching, so the next recomposition disables the button
                        // before the request returns.
                        submitting = true
                        scope.launch {
                            val r = safeCall {
                                // inputAmt is whole units, sent in cents; the direction string
                                // follows coinToXd.
                                val req = SwapReq(amountCents = inputAmt * 100, direction = if (coinToXd) "coin_to_xd" else "xd_to_coin")
                                Repo.api.swap(req)
                            }
                            // showSnackbar suspends until the message is dismissed, so the input
                            // is cleared first and load() refreshes balances only after the
                            // snackbar goes away.
                            if (r is ApiResult.Ok) {
                                input = ""
                                snack.showSnackbar("兑换成功")
                                load()
                            } else if (r is ApiResult.Err) {
                                snack.showSnackbar(r.message)
                            }
                            // Reached on every path, but only after the snackbar and any reload
                            // finish, so the button stays busy until then.
                            submitting = false
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                if (submitting) {
                    CircularProgressIndicator(modifier = Modifier.size(19.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The tint mirrors the label colour, so icon and text switch together with
                        // canSwap.
                        Icon(Icons.Filled.SwapHoriz, null, Modifier.size(18.dp), tint = if (canSwap) Color.White else Color(0xFF9C98C0))
                        Spacer(Modifier.width(6.dp))
                        Text(
                            if (coinToXd) "确认兑换成小德币" else "确认兑换成金币",
                            fontSize = 14.5.sp, color = if (canSwap) Color.White else Color(0xFF9C98C0),
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }

            Spacer(Modifier.height(14.dp))
        }
    }
}

// 兑换方向选项卡
@Composable
private fun DirectionTab(text: String, active: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // This is the same colour literal as primary in SwapScreen, so an active tab matches the
    // enabled button.
    val primary = Color(0xFF3CC9A4)
    // The click is always enabled, even on the active tab, so tapping it again still runs the
    // caller's handler and clears the input. active only drives the background, font weight and
    // text colour.
    Box(
        modifier
            .clip(RoundedCornerShape(9.dp))
            .background(if (active) primary else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text, fontSize = 13.sp,
            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
            color = if (active) Color.White else Color(0xFF6B7280),
        )
    }
}

/** 兑换页顶栏：返回 + 标题 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
private fun SwapTopBar(nav: NavController) = androidx.compose.material3.TopAppBar(
    title = { Text("小德币兑换", fontWeight = FontWeight.Bold, color = Color(0xFF1F2937), fontSize = 18.sp) },
    navigationIcon = { IconButton(onClick = { nav.popBackStack() }) { Text("←", color = Color(0xFF111827), fontSize = 24.sp, fontWeight = FontWeight.Bold) } },
)

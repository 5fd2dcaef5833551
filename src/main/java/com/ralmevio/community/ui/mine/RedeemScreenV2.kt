/*
 * Renders a redeem screen where the user types a card code, submits it through the API, and then
 * sees their balance, membership status and past redemptions. All state lives in remembered
 * Compose variables inside RedeemScreen. A local suspend load() fills the balance and history once
 * on entry and again after every successful redeem. The redeem button launches a coroutine that
 * sets busy around the API call, then either clears the input and raises a timed success overlay
 * or shows a snackbar. fmtBalance and RedeemGroupTitle are small formatting helpers used only
 * here.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.RedeemBody
import com.ralmevio.community.data.RedeemRecord
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.VipInfo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.wpCardBg
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 兑换中心：凭卡密兑换，成功后提示并刷新余额与兑换记录。
 */
@Composable
fun RedeemScreen(nav: NavController) {
    // Read once per composition and captured by both load() and the click handler, so both use the
    // same reference.
    val api = Repo.api
    // The scope belongs to this composable, so a redeem coroutine still running when the screen
    // leaves composition is cancelled with it.
    val scope = rememberCoroutineScope()
    // Wrapped in remember so recompositions keep one host; a fresh host on each recomposition
    // would lose a snackbar that is still showing.
    val snack = remember { SnackbarHostState() }
    val ctx = LocalContext.current

    // Holds the raw input. It is trimmed only when sent, and it is cleared either after a
    // successful redeem or by the trailing clear icon.
    var code by remember { mutableStateOf("") }
    // True only while the redeem request is in flight; it disables the button and swaps its label
    // for a spinner.
    var busy by remember { mutableStateOf(false) }
    // Stays null until the first successful vipMe call, so until then the balance card shows 0 and
    // the not-yet-a-member text.
    var info by remember { mutableStateOf<VipInfo?>(null) }
    var history by remember { mutableStateOf<List<RedeemRecord>>(emptyList()) }
    // Starts true and is set false once, after the first load(). It is never set back to true, so
    // later reloads refresh the list in place without a spinner.
    var loading by remember { mutableStateOf(true) }

    // gainedText and showGained drive the success overlay drawn after the Scaffold; showGained is
    // also the key of the timer effect below.
    var gainedText by remember { mutableStateOf("") }
    var showGained by remember { mutableStateOf(false) }

    // 依次获取余额与兑换记录，失败时保留原值。
    suspend fun load() {
        // The history request starts only after the balance request returns; the two never run in
        // parallel.
        val vip = safeCall { api.vipMe() }
        if (vip is ApiResult.Ok) info = vip.data
        val records = safeCall { api.redeemHistory() }
        if (records is ApiResult.Ok) history = records.data
        // Reached after both calls whatever their outcome, so a network failure cannot leave the
        // history spinner on forever.
        loading = false
    }
    // Keyed on Unit, so the initial load runs once when the screen enters composition and not on
    // every recomposition.
    LaunchedEffect(Unit) { load() }

    // 兑换成功 toast 自动消失（约 2.2s）。
    LaunchedEffect(showGained) {
        // The effect restarts only when the key changes. A second success while the overlay is
        // already up sets true to true, which does not restart the timer, so the overlay still
        // hides 2200 ms after the first one.
        if (showGained) {
            delay(2200)
            // Flipping the key to false cancels and relaunches this effect, which then takes the
            // empty branch and ends.
            showGained = false
        }
    }

    // The success overlay is drawn after this Scaffold in the same parent, so it paints on top of
    // the whole page, top bar included.
    Scaffold(
        containerColor = Color(0xFFF7F8FA),
        topBar = {
            Row(
                Modifier.fillMaxWidth().background(Color(0xFFF7F8FA))
                    .windowInsetsPadding(WindowInsets.statusBars).height(52.dp).padding(horizontal = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = { nav.popBackStack() }) {
                    Icon(Icons.Filled.ArrowBack, null, tint = Color(0xFF1B1F23))
                }
                Text("兑换中心", color = Color(0xFF1B1F23), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
        },
        snackbarHost = { SnackbarHost(snack) }
    ) { p ->
        Column(Modifier.padding(p).fillMaxSize().verticalScroll(rememberScrollState())) {
            // 余额卡片
            Box(
                Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(Brush.horizontalGradient(listOf(Color(0xFF3CC9A4), Color(0xFF9F7BF0))))
                    .padding(18.dp)
            ) {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.AccountBalanceWallet, null,
                            tint = Color(0xCCFFFFFF), modifier = Modifier.size(15.dp))
                        Spacer(Modifier.width(6.dp))
                        Text("我的余额", color = Color(0xCCFFFFFF), fontSize = 11.5.sp)
                    }
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.Bottom) {
                        // Falls back to 0.0 before info arrives, so the balance reads "0" rather
                        // than being empty during the first load.
                        Text(fmtBalance((info?.balance ?: 0).toDouble()),
                            color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.width(5.dp))
                        Text("金币", color = Color(0xCCFFFFFF), fontSize = 12.5.sp,
                            modifier = Modifier.padding(bottom = 5.dp))
                    }
                    Spacer(Modifier.height(10.dp))
                    Box(
                        Modifier.clip(RoundedCornerShape(8.dp))
                            .background(Color(0x33FFFFFF)).padding(horizontal = 9.dp, vertical = 4.dp)
                    ) {
                        // Copying the delegated state into a local val lets the compiler
                        // smart-cast i to non-null after the isVip check.
                        val i = info
                        // An expiry date is shown only when isVip is true and vipExpire is not
                        // blank. take(10) trims an ISO value such as YYYY-MM-DDThh:mm:ss down to
                        // YYYY-MM-DD.
                        Text(
                            if (i?.isVip == true && i.vipExpire.isNotBlank())
                                "会员到期 ${i.vipExpire.take(10)}" else "尚未开通会员",
                            color = Color.White, fontSize = 10.5.sp
                        )
                    }
                }
            }

            RedeemGroupTitle("输入卡密")
            Column(
                Modifier.fillMaxWidth().padding(horizontal = 14.dp)
                    .clip(RoundedCornerShape(14.dp)).background(wpCardBg()).padding(16.dp)
            ) {
                // A controlled field: every keystroke goes through code, so clearing code
                // elsewhere also empties what is on screen.
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("请输入卡密", fontSize = 12.sp) },
                    trailingIcon = {
                        if (code.isNotEmpty()) {
                            // The clear icon exists only while code is non-empty; tapping it
                            // resets the field but leaves history and balance untouched.
                            IconButton(onClick = { code = "" }) {
                                Icon(Icons.Filled.Clear, null, tint = Color(0xFF9CA3AF))
                            }
                        }
                    },
                    isError = false,
                    keyboardOptions = KeyboardOptions(
                        autoCorrect = false,
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Done
                    ),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = Color(0xFF3CC9A4),
                        unfocusedBorderColor = Color(0xFFE4E8ED)
                    )
                )
                Spacer(Modifier.height(12.dp))
                // False for whitespace-only input such as "   " and while a request is running.
                // This keeps the clickable disabled, which blocks double submission.
                val canRedeem = code.isNotBlank() && !busy
                Box(
                    Modifier.fillMaxWidth().height(48.dp).clip(RoundedCornerShape(24.dp))
                        .background(
                            if (canRedeem) Brush.horizontalGradient(listOf(Color(0xFF3CC9A4), Color(0xFF9F7BF0)))
                            else Brush.horizontalGradient(listOf(Color(0xFFE0DAF5), Color(0xFFE8E3F7)))
                        )
                        .clickable(enabled = canRedeem) {
                            // clickable takes a plain lambda, so the suspending redeem and reload
                            // run in a coroutine on the composable's scope. busy is set before
                            // the launch, so a second tap in the same frame sends nothing.
                            if (busy) return@clickable
                            busy = true
                            scope.launch {
                                // trim removes leading and trailing whitespace, for example from a
                                // paste. Inner characters and letter case go to the server
                                // unchanged, which matches the case-sensitivity hint under the
                                // button.
                                val r = safeCall { api.redeem(RedeemBody(code.trim())) }
                                // busy is cleared before the result is handled, so the button is
                                // enabled again before load() finishes refreshing.
                                busy = false
                                if (r is ApiResult.Ok) {
                                    // The input is cleared only on success, so a failed code stays
                                    // in the field for correction.
                                    code = ""
                                    gainedText = "兑换成功"
                                    showGained = true
                                    // Runs in the same coroutine after the overlay is raised, so
                                    // balance and history update while the success message is
                                    // visible.
                                    load()
                                } else {
                                    // showSnackbar suspends until the snackbar is dismissed, so
                                    // this coroutine stays alive until then. The server's reason
                                    // is shown, with a generic fallback.
                                    snack.showSnackbar((r as? ApiResult.Err)?.message?.ifBlank { null } ?: "兑换失败")
                                }
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    if (busy) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                            Spacer(Modifier.width(8.dp))
                            Text("兑换中", color = Color.White, fontSize = 14.5.sp)
                        }
                    } else {
                        // The label colour depends only on whether the input is blank; while busy
                        // this branch is not shown at all.
                        Text("立即兑换", color = if (code.isNotBlank()) Color.White else Color(0xFFB6AECF),
                            fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
                Spacer(Modifier.height(10.dp))
                Text("卡密请原样输入，注意区分大小写", color = Color(0xFFB6BEC7), fontSize = 10.5.sp,
                    modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(18.dp))

            RedeemGroupTitle("还没有卡密？")
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 14.dp)
                    .clip(RoundedCornerShape(14.dp)).background(wpCardBg())
                    .clickable(onClick = OpenShopAction(ctx, scope, snack))
                    .padding(horizontal = 14.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(Color(0xFFFFF0E5)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.ShoppingCart, null,
                        tint = Color(0xFFE8894A), modifier = Modifier.size(17.dp))
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text("前往商城购买卡密", color = Color(0xFF1B1F23), fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(2.dp))
                    Text("1 元 = 10 金币 · 买完回到这里兑换", color = Color(0xFF9CA3AF), fontSize = 10.5.sp)
                }
                Icon(Icons.Filled.OpenInNew, null, tint = Color(0xFFCBD2DA), modifier = Modifier.size(15.dp))
            }
            Spacer(Modifier.height(18.dp))

            RedeemGroupTitle("兑换记录")
            Column(
                Modifier.fillMaxWidth().padding(horizontal = 14.dp)
                    .clip(RoundedCornerShape(14.dp)).background(wpCardBg())
            ) {
                // loading is checked first, so an empty list during the first fetch shows the
                // spinner rather than the empty state.
                when {
                    loading -> Box(Modifier.fillMaxWidth().height(80.dp), Alignment.Center) {
                        CircularProgressIndicator(Modifier.size(20.dp), color = Color(0xFF3CC9A4), strokeWidth = 2.dp)
                    }
                    // Also reached when the first history request failed, because history then
                    // keeps its empty initial value.
                    history.isEmpty() -> Column(
                        Modifier.fillMaxWidth().padding(vertical = 28.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(Icons.Filled.ReceiptLong, null,
                            tint = Color(0xFFDDE2E8), modifier = Modifier.size(34.dp))
                        Spacer(Modifier.height(8.dp))
                        Text("暂无兑换记录", color = Color(0xFF9CA3AF), fontSize = 12.sp)
                    }
                    else -> history.forEachIndexed { idx, r ->
                        Row(
                            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(
                                Modifier.size(30.dp).clip(RoundedCornerShape(9.dp))
                                    .background(Color(0xFFEDE7FD)),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(Icons.Filled.Redeem, null,
                                    tint = Color(0xFF3CC9A4), modifier = Modifier.size(15.dp))
                            }
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                // When detail is blank, kind is used as the row title instead.
                                Text(r.detail.ifBlank { r.kind }, color = Color(0xFF1B1F23),
                                    fontSize = 13.sp, fontWeight = FontWeight.Medium)
                                Spacer(Modifier.height(2.dp))
                                Text(r.code, color = Color(0xFF9CA3AF), fontSize = 10.sp,
                                    fontFamily = FontFamily.Monospace)
                            }
                            // Turns an ISO string such as YYYY-MM-DDThh:mm:ss into "YYYY-MM-DD
                            // hh:mm" by swapping the T for a space and keeping 16 characters.
                            Text(r.createdAt.replace("T", " ").take(16),
                                color = Color(0xFFB6BEC7), fontSize = 10.sp)
                        }
                        // Dividers go only between rows: with 3 records, indexes 0 and 1 get one
                        // and index 2 does not. The 56 dp start inset equals 14 row padding plus
                        // the 30 icon plus the 12 spacer, which lines the divider up with the text
                        // column.
                        if (idx < history.size - 1) {
                            Box(
                                Modifier.fillMaxWidth().padding(start = 56.dp)
                                    .height(0.6.dp).background(Color(0xFFF0F2F5))
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(28.dp))
        }
    }

    // 兑换成功 toast（居中偏下的浮层胶囊）
    if (showGained) {
        // Fills the screen and aligns its child to the bottom centre; the 120 dp bottom padding
        // lifts the pill above the lower edge.
        Box(Modifier.fillMaxSize().padding(bottom = 120.dp), contentAlignment = Alignment.BottomCenter) {
            Row(
                Modifier.clip(RoundedCornerShape(24.dp)).background(Color(0xF21A1A1A))
                    .padding(horizontal = 18.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Filled.CheckCircle, null,
                    tint = Color(0xFF6DDBA0), modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(7.dp))
                // Falls back to the default success text if gainedText is blank.
                Text(gainedText.ifBlank { "兑换成功" }, color = Color.White,
                    fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}

/**
 * Whole values print without decimals and all others with exactly two: for example 120.0 gives
 * "120", and 12.5 gives "12.50".
 */
private fun fmtBalance(v: Double): String =
    if (v == v.toLong().toDouble()) v.toLong().toString() else String.format("%.2f", v)

@Composable
private fun RedeemGroupTitle(text: String) {
    // Shared heading style for the three card groups, so their spacing stays the same in every
    // section.
    Text(text, color = Color(0xFF9CA3AF), fontSize = 11.5.sp, fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(start = 26.dp, top = 2.dp, bottom = 7.dp))
}

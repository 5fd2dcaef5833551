/*
 * Shows a three-column grid of purchasable medals and lets the user buy one with wallet coins
 * through a detail dialog. A one-time load refreshes MedalStore, reads the coin balance and the
 * set of owned medal codes, then clears the loading flag so the grid replaces the spinner. Tapping
 * a card stores its MedalArt in detail, and a non-null detail is what makes the dialog appear. A
 * successful purchase updates owned and myCoin in place, so both the card and the dialog redraw as
 * owned without a reload. The private colour constants at the end are shared by the screen and the
 * card.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.MedalBuyIn
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.common.MedalArt
import com.ralmevio.community.ui.common.MedalBigPreview
import com.ralmevio.community.ui.common.MedalStore
import com.ralmevio.community.ui.common.OwnedCheck
import com.ralmevio.community.ui.common.wpCardBg
import kotlinx.coroutines.launch

// 勋章商城：
//   3 列勋章卡（勋章 icon + 名称 + 动态标 + 金币价），点击开售卖详情 → 兑换。
//   纯装饰；兑换用钱包金币扣费。
@Composable
fun MedalShopScreen(nav: NavController) {
    // Purchase requests run in this scope so they are tied to the screen's composition and are
    // cancelled when it leaves.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }

    // Starts at 0 and stays 0 if the wallet call does not return Ok, so every priced medal then
    // reads as unaffordable.
    var myCoin by remember { mutableIntStateOf(0) }
    // Medal codes the user already holds; card borders, badges and the dialog button state are all
    // derived from membership in this set.
    var owned by remember { mutableStateOf<Set<String>>(emptySet()) }
    var loading by remember { mutableStateOf(true) }
    // Medal whose sale dialog is open; null means no dialog.
    var detail by remember { mutableStateOf<MedalArt?>(null) }
    // Set while a purchase request is in flight so a second tap cannot send a duplicate buy.
    var loadingOnce by remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once per entry into the composition and not on recomposition.
    // The three calls run one after another, and loading is cleared even when both requests fail,
    // leaving the defaults in place.
    LaunchedEffect(Unit) {
        // The shop list is refreshed before the grid is shown, because the grid reads
        // MedalStore.shop directly.
        MedalStore.refresh()
        val w = safeCall { Repo.api.wallet() }
        if (w is ApiResult.Ok) myCoin = w.data.coin.balanceCents / 100
        val mine = safeCall { Repo.api.medalMine() }
        if (mine is ApiResult.Ok) owned = mine.data.owned.toSet()
        loading = false
    }

    Scaffold(
        topBar = {
            Row(
                Modifier.fillMaxWidth().background(wpCardBg())
                    .windowInsetsPadding(WindowInsets.statusBars)
                    .height(56.dp).padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back only pops the navigation stack; no state from this screen is passed back.
                IconButton(onClick = { nav.popBackStack() }) {
                    Icon(
                        imageVector = Icons.Filled.ArrowBack,
                        contentDescription = "返回",
                        tint = T1,
                        modifier = Modifier.size(24.dp)
                    )
                }
                Text("勋章商城", fontSize = 17.sp, fontWeight = FontWeight.Medium, color = T1)
                // The weight pushes the disclaimer text to the right edge of the bar.
                Spacer(Modifier.weight(1f))
                Text(
                    "积分购买，纯装饰无特权",
                    fontSize = 10.5.sp, color = T3, modifier = Modifier.padding(end = 12.dp)
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = Color.White
    ) { pad ->
        if (loading) {
            // A full-screen spinner stands in for the grid until the initial load finishes.
            Box(Modifier.padding(pad).fillMaxSize()) { LoadingBox() }
        } else {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.padding(pad).fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Each medal code is its stable item key, so codes must be unique in the shop
                // list: the lazy grid rejects duplicate keys.
                items(MedalStore.shop, key = { it.code }) { art ->
                    MedalCard(
                        art = art,
                        owned = art.code in owned,
                        onClick = { detail = art }
                    )
                }
            }
        }
    }

    // ---- 售卖详情弹窗 ----
    val art = detail
    // The dialog is driven only by the local snapshot art, so it stays consistent even while
    // detail is being cleared.
    if (art != null) {
        // These two flags are recomputed on every recomposition, so a balance or ownership change
        // made during a purchase immediately changes the button label and colour.
        val has = art.code in owned
        val enough = myCoin >= art.price
        // The click handler repeats the enabled checks (already owned, not enough coins, request
        // in flight) so a tap that lands before recomposition still cannot start a purchase.
        AlertDialog(
            onDismissRequest = { detail = null },
            confirmButton = {
                Button(
                    onClick = {
                        if (has || !enough || loadingOnce) return@Button
                        loadingOnce = true
                        scope.launch {
                            // On success the code is added to owned and the balance returned by
                            // the server replaces myCoin. showSnackbar suspends until the message
                            // is dismissed, so the dialog closes only after the toast ends. On an
                            // error the message is shown and the dialog stays open for a retry.
                            when (val r = safeCall { Repo.api.medalBuy(MedalBuyIn(art.code)) }) {
                                is ApiResult.Ok -> {
                                    owned = owned + art.code
                                    myCoin = r.data.balance
                                    snackbar.showSnackbar("兑换成功，可到个人主页佩戴")
                                    detail = null
                                }
                                is ApiResult.Err -> snackbar.showSnackbar(r.message)
                            }
                            // This runs after either branch, which re-enables the button whether
                            // the purchase succeeded or failed.
                            loadingOnce = false
                        }
                    },
                    enabled = !has && enough && !loadingOnce,
                    modifier = Modifier.fillMaxWidth().height(44.dp),
                    shape = RoundedCornerShape(11.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = P,
                        disabledContainerColor = if (has) Color(0xFF34C759) else Color(0xFFE5E7EB),
                        disabledContentColor = Color.White
                    )
                ) {
                    // Owned takes priority over the coin check, so an owned medal shows 已拥有 even
                    // when the balance is low. Both disabled states share the disabled colours,
                    // which are green when owned and grey otherwise.
                    when {
                        has -> Text("● 已拥有", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        !enough -> Text("金币不足", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        else -> Text("兑换", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { detail = null },
                    modifier = Modifier.fillMaxWidth().height(40.dp)
                ) { Text("关闭", fontSize = 13.sp, color = T2) }
            },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The large animated preview is drawn from the medal code alone.
                    MedalBigPreview(code = art.code, size = 96.dp, animated = true)
                    Spacer(Modifier.height(14.dp))
                    Text(art.name, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = T1)
                    // Only medals flagged as animated get the gradient 动态 pill under the name.
                    if (art.animated) {
                        Spacer(Modifier.height(5.dp))
                        Box(
                            Modifier.clip(CircleShape)
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(
                                            P,
                                            Color(0xFFEC4899)
                                        )
                                    )
                                )
                                .padding(horizontal = 8.dp, vertical = 2.dp)
                        ) {
                            Text(
                                "动态",
                                fontSize = 9.5.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color.White
                            )
                        }
                    }
                    Spacer(Modifier.height(9.dp))
                    Text(
                        art.desc,
                        fontSize = 12.5.sp,
                        color = T2,
                        textAlign = TextAlign.Center,
                        lineHeight = 19.sp
                    )
                    Spacer(Modifier.height(16.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Filled.MonetizationOn,
                            null,
                            modifier = Modifier.size(17.dp),
                            tint = Color(0xFFF59E0B)
                        )
                        Spacer(Modifier.width(5.dp))
                        // The price is shown as the raw number and compared directly with myCoin
                        // in enough.
                        Text(
                            "${art.price}",
                            fontSize = 22.sp,
                            fontWeight = FontWeight.ExtraBold,
                            color = T1
                        )
                        Spacer(Modifier.width(3.dp))
                        Text("金币", fontSize = 12.sp, color = T2)
                    }
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "兑换后可到个人主页「勋章佩戴」中佩戴",
                        fontSize = 11.sp,
                        color = T3,
                        textAlign = TextAlign.Center
                    )
                    // The shortfall is shown only when the medal is unaffordable and not owned, so
                    // the difference is always positive. For example, a price of 500 with myCoin
                    // 320 shows 还差 180.
                    if (!enough && !has) {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "金币不足，还差 ${art.price - myCoin}",
                            fontSize = 11.5.sp,
                            color = Color(0xFFEF4444)
                        )
                    }
                }
            },
            containerColor = Color.White,
            shape = RoundedCornerShape(20.dp)
        )
    }
}

/**
 * Draws one grid cell and reports taps only through onClick. It holds no state, and ownership is
 * passed in by the caller.
 */
@Composable
private fun MedalCard(art: MedalArt, owned: Boolean, onClick: () -> Unit) {
    // With aspectRatio 0.82 the height is the width divided by 0.82, so a 100dp cell is about
    // 122dp tall. The card is clipped before the background and click, so the fill and the ripple
    // follow the rounded corners. The padding comes after clickable, so the whole card is
    // tappable.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.82f)
            .shadow(2.dp, RoundedCornerShape(14.dp), spotColor = Color(0x12000000))
            .clip(RoundedCornerShape(14.dp))
            .background(wpCardBg())
            .border(
                1.dp,
                if (owned) Color(0xFF34C759) else Color(0xFFF3F4F6),
                RoundedCornerShape(14.dp)
            )
            .clickable { onClick() }
            .padding(vertical = 10.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box {
            MedalBigPreview(code = art.code, size = 46.dp, animated = true)
            if (owned) {
                // The check badge is offset up and right from the icon's top-end corner so it sits
                // over the icon's edge.
                Box(Modifier.align(Alignment.TopEnd).offset(x = 8.dp, y = (-6).dp)) {
                    OwnedCheck(15.dp)
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // Names are held to one line with an ellipsis so that every card keeps the same layout
        // within its fixed aspect ratio.
        Text(
            art.name,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.SemiBold,
            color = T1,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        if (art.animated) {
            Spacer(Modifier.height(2.dp))
            Text("动态", fontSize = 8.sp, fontWeight = FontWeight.Bold, color = P)
        }
        Spacer(Modifier.height(5.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.MonetizationOn,
                null,
                modifier = Modifier.size(10.dp),
                tint = Color(0xFFF59E0B)
            )
            Spacer(Modifier.width(2.dp))
            Text("${art.price}", fontSize = 10.5.sp, fontWeight = FontWeight.Medium, color = T2)
        }
        Spacer(Modifier.height(6.dp))
        // This pill is only a label: the tap is handled by the whole card, and buying happens in
        // the dialog.
        Box(
            Modifier.clip(RoundedCornerShape(7.dp))
                .background(if (owned) Color(0x1410B981) else PSoft)
                .padding(horizontal = 12.dp, vertical = 3.dp)
        ) {
            Text(
                if (owned) "已拥有" else "兑换",
                fontSize = 10.5.sp,
                fontWeight = FontWeight.SemiBold,
                color = if (owned) Color(0xFF34C759) else P
            )
        }
    }
}

// P is the accent used for the buy button, the 动态 tags and the 兑换 pill. T1 to T3 are text colours
// from darkest to lightest; the palette is shared with MedalWearScreen.kt.

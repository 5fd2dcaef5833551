/*
 * Lets the user pick an avatar frame and reach the medal pages. Frames and the wallet balance are
 * loaded once on entry, and loaded again after every buy or wear. The frame tab shows a
 * three-column grid of FrameCell items. Each cell's buy and wear callbacks call the API, show the
 * result in the snackbar and then reload, so ownership, the worn badge and the balance are always
 * taken fresh from the server. The shared busy state marks which cell has a request running. The
 * second tab only opens other routes.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.FrameOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.common.wpCardBg
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 个性装扮：头像框（免费的可直接佩戴）+ 勋章入口 */
@Composable
fun PersonalizeScreen(nav: NavController) {
    val primary = Color(0xFF3CC9A4)
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    var tab by remember { mutableStateOf(0) } // 0 头像框 1 勋章/称呼
    val framesState = remember { mutableStateOf<List<FrameOut>>(emptyList()) }
    val coinsState = remember { mutableStateOf(0.0) }
    val loadingState = remember { mutableStateOf(true) }
    // Id of the frame whose buy or wear request is running, or -1 when none is; a cell shows its
    // disabled "处理中…" state only while busy equals its id.
    val busyState = remember { mutableStateOf(-1) }
    val frames by framesState
    val coins by coinsState
    val loading by loadingState

    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { loadPersonalizeScreen(framesState, coinsState, loadingState) }

    Scaffold(topBar = {
        Surface(color = Color.White) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("‹", fontSize = 24.sp, modifier = Modifier.clickable { nav.popBackStack() }.padding(horizontal = 8.dp))
                Spacer(Modifier.weight(1f))
                // coins is a Double, so a balance of 12 prints as "12.0 金币".
                Text("$coins 金币", fontSize = 13.sp, color = Color(0xFFE8890C))
            }
        }
    }, snackbarHost = { SnackbarHost(snack) }, containerColor = Color(0xFFF7F8FA)) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            Row(Modifier.fillMaxWidth().background(wpCardBg()).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top) {
                TabBtn("头像框", tab == 0, Modifier.weight(1f)) { tab = 0 }
                TabBtn("勋章 / 称呼", tab == 1, Modifier.weight(1f)) { tab = 1 }
            }
            // The spinner replaces both tabs, so the medal menu also waits for the first load to
            // finish.
            if (loading) {
                Box(Modifier.fillMaxSize()) { LoadingBox() }
            } else if (tab == 0) {
                if (frames.isEmpty()) EmptyHint("暂无可用的头像框")
                else LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    content = PersonalizeScreenLazyGridContent(framesState, busyState, scope, snack, coinsState, loadingState)
                )
            } else {
                Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    MenuCard(Icons.Filled.WorkspacePremium, "我的勋章", "佩戴已获得的勋章", primary) { nav.navigate(com.ralmevio.community.ui.Routes.HONOR) }
                    MenuCard(Icons.Filled.AutoAwesome, "勋章商店", "用金币购买勋章特效", Color(0xFFE8890C)) { nav.navigate(com.ralmevio.community.ui.Routes.HONOR_SHOP) }
                    Spacer(Modifier.height(4.dp))
                    Text("更多装扮（动态背景、称号特效）即将上线", color = Color(0xFF9CA3AF), fontSize = 11.sp, modifier = Modifier.padding(start = 4.dp))
                }
            }
        }
    }
}

/**
 * Loads frames and the wallet balance. The two calls run one after the other, and each writes its
 * state only on Ok. A failed call keeps the previous list or balance, which is the empty list or
 * 0.0 on the first load. loading is cleared either way, so the spinner always goes away, and a
 * failed first load ends on the empty hint. Reloads never set loading back to true, so the grid
 * stays on screen while it refreshes.
 */
internal suspend fun loadPersonalizeScreen(
    frames: MutableState<List<FrameOut>>, coins: MutableState<Double>, loading: MutableState<Boolean>,
) {
    (safeCall { Repo.api.frames() }).let { if (it is ApiResult.Ok) frames.value = it.data }
    (safeCall { Repo.api.wallet() }).let { if (it is ApiResult.Ok) coins.value = it.data.coin.balance }
    loading.value = false
}

/**
 * Buy action of one frame cell. showSnackbar suspends until the snackbar is dismissed or times
 * out, so the cell stays in its busy state for that whole time, and the reload only starts after
 * the message is gone; busy returns to -1 on every branch.
 */
internal fun frameClickAction(
    out: FrameOut, scope: CoroutineScope, busyIdState: MutableState<Int>, snackbar: SnackbarHostState,
    framesState: MutableState<List<FrameOut>>, coinBalanceState: MutableState<Double>, loadingState: MutableState<Boolean>,
): () -> Unit = {
    scope.launch {
        busyIdState.value = out.id
        when (val r = safeCall { Repo.api.buyFrame(out.id) }) {
            is ApiResult.Ok -> { snackbar.showSnackbar("已购买并佩戴"); loadPersonalizeScreen(framesState, coinBalanceState, loadingState) }
            is ApiResult.Err -> snackbar.showSnackbar(r.message)
        }
        busyIdState.value = -1
    }
}

/**
 * Draws one frame: a placeholder avatar with the frame image laid over it, the name, and one
 * action button.
 */
@Composable
fun FrameCell(frame: FrameOut, busy: Boolean, onBuy: () -> Unit, onWear: () -> Unit) {
    val primary = Color(0xFF3CC9A4)
    val avatarSize = 60.dp
    val boxSize = 86.dp
    // A price of zero or less counts as owned. For example, price 0 with owned false gives owned
    // true, so the button reads "佩戴" and a tap calls onWear, never onBuy.
    val owned = frame.owned || frame.price <= 0
    Column(Modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The layers stack in order: the 60dp placeholder circle, then the 86dp frame image, then
        // the worn badge. The frame therefore reaches (86 - 60) / 2 = 13dp past the avatar on
        // every side.
        Box(Modifier.size(boxSize), contentAlignment = Alignment.Center) {
            // 居中头像占位：浅色圆底 +「头」字
            Box(
                Modifier.size(avatarSize).clip(CircleShape).background(Color(0xFFE9E5FF)),
                contentAlignment = Alignment.Center
            ) { Text("头", color = primary, fontSize = 20.sp, fontWeight = FontWeight.Bold) }
            // 框图铺满 boxSize，叠在头像上方
            if (frame.image.isNotBlank()) {
                // Only drawn when the image path is not blank; otherwise the bare placeholder
                // shows. The path goes through ApiClient.absUrl before it is loaded.
                AsyncImage(
                    model = ApiClient.absUrl(frame.image), contentDescription = frame.name,
                    contentScale = ContentScale.Fit, modifier = Modifier.size(boxSize)
                )
            }
            // 已佩戴角标
            if (frame.wearing) Box(
                Modifier.align(Alignment.TopEnd).size(18.dp).clip(CircleShape).background(primary),
                contentAlignment = Alignment.Center
            ) { Text("✓", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold) }
        }
        Spacer(Modifier.height(6.dp))
        Text(frame.name, color = Color(0xFF1B1F23), fontSize = 11.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(5.dp))
        // 按钮独立成行
        val (label, enabled, bg, fg) = when {
            busy -> listOf("处理中…", false, Color(0xFFE5E7EB), Color(0xFF9CA3AF))
            // The label and the tap action are chosen on their own. What a tap does depends only
            // on owned, not on which label is shown.
            frame.wearing -> listOf("已佩戴", true, Color(0xFFEDE9FF), primary)
            owned -> listOf("佩戴", true, primary, Color.White)
            else -> listOf("${frame.price.toString()} 金币", true, Color(0xFFF3F4F6), Color(0xFF6B7280))
        }
        Box(
            Modifier.height(26.dp).clip(RoundedCornerShape(13.dp)).background(bg as Color)
                .clickable(enabled = enabled as Boolean) { if (owned) onWear() else onBuy() }.padding(
                    horizontal = 12.dp
                ), contentAlignment = Alignment.Center
        ) { Text(label as String, color = fg as Color, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold, maxLines = 1) }
    }
}

@Composable
private fun TabBtn(text: String, active: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val primary = Color(0xFF3CC9A4)
    Box(
        modifier
            .clip(RoundedCornerShape(9.dp))
            .background(if (active) primary else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(vertical = 9.dp),
        contentAlignment = Alignment.Center
    ) {
        // Only the colour and weight change between the active and inactive states. The size stays
        // fixed, so switching tabs does not move the row.
        Text(
            text, color = if (active) Color.White else Color(0xFF6B7280), fontSize = 13.sp,
            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}

@Composable
private fun MenuCard(
    icon: ImageVector,
    title: String, subtitle: String, color: Color, onClick: () -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(wpCardBg())
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The same colour is used twice: at 12% alpha for the tile background and at full strength
        // for the icon tint.
        Box(
            Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(color.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center
        ) { Icon(icon, null, modifier = Modifier.size(20.dp), tint = color) }
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the text column take the spare width, which pushes the chevron to the
        // right edge.
        Column(Modifier.weight(1f)) {
            Text(title, fontSize = 14.sp, color = Color(0xFF1B1F23), fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(2.dp))
            Text(subtitle, fontSize = 11.5.sp, color = Color(0xFF9CA3AF))
        }
        Text("›", fontSize = 18.sp, color = Color(0xFFC9CED8))
    }
}

@Composable
private fun EmptyHint(text: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text, color = Color(0xFF9CA3AF), fontSize = 13.sp)
    }
}

/*
 * Renders the VIP membership page as one composable: it fetches VipInfo when the screen enters
 * composition, then shows a membership card, the coin balance, selectable plans with a buy button,
 * a perk grid, a page-background uploader and notes. All state lives in remembered locals of
 * VipScreenV2. The local load() is the shared refresh path used on entry, after an upload and by
 * both reload buttons, while a purchase re-fetches directly. A full-screen overlay covers the
 * content while info is still null, and results are reported through a SnackbarHost drawn above
 * everything else. Three animations run alongside: an endless shine sweep, a breathing glow and a
 * one-time fade-and-slide entrance.
 */
package com.ralmevio.community.ui.mine

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.R
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.VipBuyIn
import com.ralmevio.community.data.VipInfo
import com.ralmevio.community.ui.common.wpCardBg
import androidx.compose.material3.Text
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.ui.draw.scale
import com.ralmevio.community.data.VipPlan
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp

// ====== palette ======
private val VipBg1 = Color(0xFF4A4A67)
/**
 * VipBg1 through VipBg3 form the diagonal gradient behind the whole page, and VipBg1 also tints
 * the loading and error overlay.
 */
private val VipBg2 = Color(0xFF696985)
private val VipBg3 = Color(0xFF53536B)
/**
 * The main accent fill: membership card background, buy and upload button containers, the small
 * avatar badge and the perk icon rings.
 */
private val VipUser = Color(0xFFF9D7B2)
private val VipUserDark = Color(0xFFCEB295)
/**
 * Internal, so other files in the module can reuse it; here it colors the pulsing card border, the
 * balance figure, perk titles and the retry button.
 */
internal val VipOrange = Color(0xFFF5984A)
private val VipCream = Color(0xFFFFF6ED)
private val VipTextDark = Color(0xFF3A2A18)
private val VipGray = Color(0xFF777777)
private val VipLightGray = Color(0xFF999999)

/**
 * Stateless from the caller's view: only nav is passed in, and it is used just to pop the back
 * stack from the top bar and the error overlay.
 */
@Composable
fun VipScreenV2(nav: NavController) {
    // Both come from app-wide holders. ctx is used only by uploadBackground.
    val api = Repo.api
    val ctx = RalmevioApp.context
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    // A null info means no load has succeeded yet, and that alone drives the overlay at the bottom
    // of the Box. A failed later reload keeps the previous value.
    val infoState = remember { mutableStateOf<VipInfo?>(null) }
    var info by infoState
    // An index into plans, not a plan id. The check right after plans is computed pulls it back to
    // 0 when the list shrinks.
    var selected by remember { mutableIntStateOf(0) }
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    val errState = remember { mutableStateOf<String?>(null) }
    var errMsg by errState
    // buying and uploading act both as progress flags for button labels and as guards against
    // starting a second request while one is running.
    var buying by remember { mutableStateOf(false) }
    var uploading by remember { mutableStateOf(false) }

    // A local suspend function, so it must run inside a coroutine: LaunchedEffect on entry, or
    // scope.launch from the reload buttons and the upload handler. It raises loading and clears
    // errMsg first, so the overlay shows a spinner rather than a stale error. It then stores the
    // result or the exception message and always drops loading.
    suspend fun load() {
        loading = true
        errMsg = null
        try {
            info = api.vipMe()
        } catch (e: Exception) {
            // A failure leaves info unchanged. On the first load that keeps the overlay up in its
            // error state.
            errMsg = e.message ?: "加载失败"
        }
        loading = false
    }

    // Keyed on Unit, so it runs once each time the screen enters composition and not on
    // recomposition.
    LaunchedEffect(Unit) { load() }

    // 动效：光泽扫过 + 发光呼吸 + 入场渐显
    val infinite = rememberInfiniteTransition(label = "vipshine")
    // shine moves linearly from -0.7 to 1.5 over 3.6 s and then jumps back to the start. The sweep
    // band further down maps this range onto a horizontal offset.
    val shine by infinite.animateFloat(
        initialValue = -0.7f,
        targetValue = 1.5f,
        animationSpec = infiniteRepeatable(
            tween(3600, easing = LinearEasing),
            RepeatMode.Restart
        ),
        label = "shine"
    )
    // pulse eases from 0.3 up to 0.85 over 2.4 s and back down again. The card border, the VIP
    // text and the badge image each scale their alpha from it.
    val pulse by infinite.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.85f,
        animationSpec = infiniteRepeatable(
            tween(2400, easing = FastOutSlowInEasing),
            RepeatMode.Reverse
        ),
        label = "glow"
    )
    // A single flag drives both entrance animations, appearAlpha and contentOffset. It starts
    // false so their first frame is the hidden state.
    var appeared by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // Waits 60 ms after first composition before flipping the flag, so the entrance plays
        // after the screen is already on display.
        delay(60)
        appeared = true
    }
    // Fades from 0 to 1 over 420 ms once appeared turns true.
    val appearAlpha by animateFloatAsState(
        targetValue = if (appeared) 1f else 0f,
        animationSpec = tween(420),
        label = "alpha"
    )

    // Uses the system photo picker. The callback gets a null uri when the user backs out without
    // choosing, and that case returns without uploading.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Runs in the remembered composition scope, so the coroutine is cancelled if the screen
        // leaves composition.
        scope.launch {
            uploading = true
            try {
                api.uploadBackground(ctx, uri)
                // Reloads through load() so the background status text picks up the new pageBg.
                load()
                // showSnackbar suspends until the snackbar is dismissed. uploading therefore stays
                // true, and the button reads "上传中…", until the message is gone.
                snack.showSnackbar("背景已更新")
            } catch (e: Exception) {
                snack.showSnackbar(e.message ?: "上传失败")
            }
            // Reached on both the success and the failure path, because the catch does not
            // rethrow.
            uploading = false
        }
    }

    // orEmpty yields an empty list while info is null or has no plans.
    val plans = info?.plans.orEmpty()
    // Keeps the index valid when a reload returns fewer plans. For example, with selected at 2 and
    // only 2 plans returned, it resets to 0. With an empty list the index is left as is, and
    // getOrNull below turns it into no plan.
    if (selected >= plans.size && plans.isNotEmpty()) selected = 0

    // Children stack in order: the scrolling content, then the overlay when info is null, then the
    // snackbar host on top of both.
    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.linearGradient(listOf(VipBg1, VipBg2, VipBg3)))
    ) {
        // The whole page scrolls as one column, with the top bar included.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {
            // ── 顶栏 ────────────────────────────────────────────────────────
            Row(
                Modifier.fillMaxWidth().padding(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = { nav.popBackStack() }) {
                    Text("←", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 20.sp)
                }
                Text(
                    "VIP 特权",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 17.sp,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center
                )
                // Matches the width of the back button so the weighted title stays centered on the
                // screen.
                Spacer(Modifier.width(48.dp))
            }
            Spacer(Modifier.height(28.dp))

            // ── VIP 卡片：发光描边 + 扫光 + 右侧 VIP 徽章 + 「德」头像 ──
            Box(
                Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                    .background(VipUser)
                    .border(
                        2.dp,
                        (VipOrange).copy(alpha = pulse * 0.75f),
                        RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
                    )
                    .height(86.dp)
            ) {
                // 扫光条
                Box(
                    Modifier
                        .matchParentSize()
                        .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                ) {
                    // A 70 dp band, tilted 18°, slides across the card. The formula clamps shine
                    // to its range and maps it onto 0 to 420 dp. For example, -0.7 gives 0 dp, 0.4
                    // gives 1.1 / 2.2 × 420 = 210 dp, and 1.5 gives 420 dp. The clipped parent
                    // hides the band wherever it leaves the card.
                    Box(
                        Modifier
                            .fillMaxHeight()
                            .width(70.dp)
                            .offset(x = ((shine.coerceIn(-0.7f, 1.5f) + 0.7f) / 2.2f * 420f).dp)
                            .rotate(18f)
                            .background(
                                Brush.horizontalGradient(
                                    listOf(Color.Transparent, Color.White.copy(alpha = 0.55f), Color.Transparent)
                                )
                            )
                    )
                }
                // 右侧斜体 VIP 徽章
                Row(
                    Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 16.dp)
                        .rotate(-8f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The alpha follows pulse from 0.3 + 0.3 × 0.42 ≈ 0.43 up to 0.3 + 0.85 × 0.42
                    // ≈ 0.66.
                    Text(
                        "VIP",
                        color = Color(0xFFB99B7A).copy(alpha = 0.3f + pulse * 0.42f),
                        fontWeight = FontWeight.Black,
                        fontSize = 44.sp,
                        fontStyle = FontStyle.Italic
                    )
                    Spacer(Modifier.width(2.dp))
                    // The alpha follows pulse from about 0.53 up to about 0.74. The image is also
                    // labeled "VIP" for accessibility.
                    Image(
                        painterResource(R.drawable.vip),
                        "VIP",
                        Modifier
                            .size(44.dp)
                            .alpha(0.42f + pulse * 0.38f),
                        contentScale = ContentScale.Fit
                    )
                }
                // Declared after the sweep band and the badge, so the avatar and the text draw on
                // top of them.
                Row(
                    Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 「德」头像圆，会员右下角带徽标
                    Box {
                        Box(
                            Modifier
                                .size(52.dp)
                                .clip(CircleShape)
                                .background(Brush.linearGradient(listOf(Color.White, Color(0xFFFFE9D0))))
                                .border(2.dp, Color.White.copy(alpha = 0.75f), CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("德", color = Color(0xFFC98B4A), fontWeight = FontWeight.Black, fontSize = 22.sp)
                        }
                        // Comparing with true treats a missing info or a null isVip as not a
                        // member, so the corner badge is hidden while the page is loading.
                        if (info?.isVip == true) {
                            Box(
                                Modifier
                                    .size(20.dp)
                                    .align(Alignment.BottomEnd)
                                    .offset(2.dp, 2.dp)
                                    .clip(CircleShape)
                                    .background(VipUser),
                                contentAlignment = Alignment.Center
                            ) {
                                Image(
                                    painterResource(R.drawable.vip), null,
                                    Modifier.size(15.dp),
                                    contentScale = ContentScale.Fit
                                )
                            }
                        }
                    }

                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text("我的会员", color = VipTextDark, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                        Spacer(Modifier.height(3.dp))
                        val isVip = info?.isVip == true
                        // For members, shows at most the first ten characters of vipExpire. A null
                        // vipExpire leaves only the "到期：" prefix.
                        Text(
                            if (isVip) "到期：" + (info?.vipExpire?.take(10) ?: "") else "您还未开通会员",
                            color = if (isVip) Color(0xFFC9762E) else VipGray,
                            fontSize = 12.sp,
                            fontWeight = if (isVip) FontWeight.SemiBold else FontWeight.Normal
                        )
                    }
                }
            }

            // The slide-up half of the entrance: content starts 18 dp low and settles to 0 over
            // 420 ms. In the container below, alpha is applied after background and padding, so
            // only the children fade in while the card background shows at once.
            val contentOffset by animateDpAsState(
                targetValue = if (appeared) 0.dp else 18.dp,
                animationSpec = tween(420, easing = FastOutSlowInEasing),
                label = "coff"
            )
            // ── 入场动效容器：淡入 + 上滑 ──
            Column(
                Modifier
                    .fillMaxWidth()
                    .offset(y = contentOffset)
                    .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                    .background(wpCardBg())
                    .padding(horizontal = 16.dp)
                    .alpha(appearAlpha)
            ) {
                Spacer(Modifier.height(18.dp))
                Row(
                    Modifier.fillMaxWidth().padding(bottom = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("金币余额", color = VipGray, fontSize = 12.sp)
                    Spacer(Modifier.width(8.dp))
                    // A missing info or balance shows "0" instead of leaving the figure blank.
                    Text(
                        info?.balance?.toString() ?: "0",
                        color = VipOrange,
                        fontWeight = FontWeight.Bold,
                        fontSize = 15.sp
                    )
                }
                Text(
                    "会员套餐",
                    color = Color(0xFF222222),
                    fontWeight = FontWeight.Bold,
                    fontSize = 15.sp,
                    modifier = Modifier.padding(top = 12.dp, bottom = 10.dp)
                )

                // ── 套餐列表 ──
                if (plans.isNotEmpty()) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Tags depend only on position. With 3 or more plans the last one is "超值"
                        // and the one at index 1 is "热门". With exactly 2 plans, index 1 is "热门". A
                        // single plan gets none. With 4 plans, index 3 is "超值" and index 1 is
                        // "热门".
                        plans.forEachIndexed { i, p ->
                            val tag = when {
                                plans.size >= 3 && i == plans.size - 1 -> "超值"
                                plans.size >= 2 && i == 1 -> "热门"
                                else -> ""
                            }
                            // Each card is passed whether its index is the selected one, its tag
                            // and a click that stores that index. weight(1f) shares the row width
                            // equally among the plans.
                            PlanCard(
                                p, i == selected, tag,
                                { selected = i },
                                Modifier.weight(1f)
                            )
                        }
                    }
                } else {
                    // Shown both for an empty plan list and while info is still null, though the
                    // overlay covers the page in the latter case.
                    Text(
                        "暂无套餐",
                        color = VipLightGray,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(vertical = 20.dp)
                    )
                }

                Spacer(Modifier.height(18.dp))
                // hadVip toggles「立即开通」vs「立即续费」
                val hadVip = info?.isVip == true
                // Null when there are no plans or the index is out of range. That disables the
                // button and switches its label to "请选择套餐".
                val plan = plans.getOrNull(selected)
                // The early return mirrors the enabled condition, so a purchase cannot start
                // without a plan or while another one is in flight.
                Button(
                    onClick = {
                        if (plan == null || buying) return@Button
                        scope.launch {
                            buying = true
                            try {
                                // After buyVip returns, the page re-fetches with getVip directly
                                // rather than load(), so loading and errMsg stay untouched. An
                                // exception from either call lands in the catch and is shown as a
                                // snackbar.
                                api.buyVip(VipBuyIn(plan.key))
                                info = api.vipMe()
                                snack.showSnackbar("开通成功")
                            } catch (e: Exception) {
                                snack.showSnackbar(e.message ?: "开通失败")
                            }
                            // Set only after the snackbar is dismissed, because showSnackbar
                            // suspends until then. The button keeps showing "处理中…" until that
                            // point.
                            buying = false
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    enabled = plan != null && !buying,
                    shape = RoundedCornerShape(25.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = VipUser,
                        contentColor = VipTextDark,
                        disabledContainerColor = VipUser.copy(alpha = 0.45f),
                        disabledContentColor = VipTextDark.copy(alpha = 0.5f)
                    )
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The label is chosen in priority order: an in-flight purchase, then a
                        // missing plan, then the open or renew wording followed by the plan name.
                        Text(
                            text = when {
                                buying -> "处理中…"
                                plan == null -> "请选择套餐"
                                else -> (if (hadVip) "立即续费" else "立即开通") + plan.name
                            },
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Black
                        )
                        // The price and duration line appears only when a plan is selected.
                        if (plan != null) {
                            Text(
                                "${plan.price} 金币 · ${plan.days} 天",
                                color = Color(0xFF6B5A48),
                                fontSize = 11.sp
                            )
                        }
                    }
                }

                Text(
                    "会员特权",
                    color = Color(0xFF222222),
                    fontWeight = FontWeight.Bold,
                    fontSize = 15.sp,
                    modifier = Modifier.padding(top = 22.dp, bottom = 10.dp)
                )

                // A local holder for one perk. t is shown as the title and used as the icon's
                // content description, d is shown as the subtitle, and icon is a drawable resource
                // id.
                data class Perk(val t: String, val d: String, val icon: Int)

                Column(
                    verticalArrangement = Arrangement.spacedBy(11.dp)
                ) {
                    // chunked(2) splits the five perks into rows of 2, 2 and 1. The single-item
                    // row is padded by the trailing Spacer so it keeps half width.
                    listOf(
                        Perk("更大上传空间", "截图最多 9 张", R.drawable.upload),
                        Perk("多图多视频", "帖子最多 5 图 / 2 视频", R.drawable.addimg),
                        Perk("多设备登录", "最多 3 台同时在线", R.drawable.level),
                        Perk("专属会员标识", "尊贵铭牌显示", R.drawable.vip),
                        Perk("更多特权", "随更新解锁更多", R.drawable.announcement)
                    ).chunked(2).forEach { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            // Each perk takes weight 1, so two perks split a row evenly.
                            row.forEach { p ->
                                Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                                    Box(
                                        Modifier
                                            .size(36.dp)
                                            .clip(CircleShape)
                                            .background(wpCardBg())
                                            .border(2.dp, VipUser, CircleShape),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Image(
                                            painterResource(p.icon), p.t,
                                            Modifier.size(19.dp),
                                            contentScale = ContentScale.Fit
                                        )
                                    }
                                    Spacer(Modifier.width(8.dp))
                                    Column {
                                        Text(p.t, color = VipOrange, fontWeight = FontWeight.SemiBold, fontSize = 12.sp)
                                        Text(p.d, color = Color(0xFF888888), fontSize = 10.sp)
                                    }
                                }
                            }
                            // 奇数行：填满空位对齐
                            if (row.size == 1) Spacer(Modifier.weight(1f))
                        }
                    }
                }

                Text(
                    "主页背景",
                    color = Color(0xFF222222),
                    fontWeight = FontWeight.Bold,
                    fontSize = 15.sp,
                    modifier = Modifier.padding(top = 22.dp, bottom = 10.dp)
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Reads "尚未设置" when info is null or pageBg is null, empty or whitespace.
                    // Otherwise it reads "已设置".
                    Text(
                        if (info?.pageBg.isNullOrBlank()) "尚未设置" else "已设置",
                        color = Color(0xFF888888),
                        fontSize = 12.sp,
                        modifier = Modifier.weight(1f)
                    )
                    // ImageOnly restricts the picker to images. The button is disabled while an
                    // upload is running, so a second pick cannot start.
                    Button(
                        onClick = {
                            picker.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                            )
                        },
                        enabled = !uploading,
                        shape = RoundedCornerShape(18.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = VipUser, contentColor = VipTextDark),
                        contentPadding = PaddingValues(16.dp, 6.dp)
                    ) {
                        // The label swaps to plain text during the upload and back to the icon and
                        // text pair afterwards.
                        if (uploading) Text("上传中…", fontSize = 12.sp)
                        else Row(verticalAlignment = Alignment.CenterVertically) {
                            Image(painterResource(R.drawable.upload), null, Modifier.size(14.dp), contentScale = ContentScale.Fit)
                            Spacer(Modifier.width(5.dp)); Text("上传", fontSize = 12.sp)
                        }
                    }
                    // 已设置背景时可移除，恢复默认
                    if (!info?.pageBg.isNullOrBlank()) TextButton(
                        onClick = { scope.launch { removeVipBgAndReload(snack, api, loadingState, errState, infoState) } },
                    ) { Text("移除", fontSize = 12.sp) }
                    Spacer(Modifier.width(8.dp))
                    // Calls load() directly. When info is already present the overlay stays
                    // hidden, and a failed reload leaves the old data on screen.
                    OutlinedButton(
                        onClick = { scope.launch { load() } },
                        shape = RoundedCornerShape(18.dp),
                        contentPadding = PaddingValues(16.dp, 6.dp)
                    ) { Text("重新加载") }
                }

                Text(
                    "会员说明",
                    color = VipGray,
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 22.dp, bottom = 8.dp)
                )
                // Static notes rendered one line each with a small bottom gap.
                listOf(
                    "会员为虚拟服务，开通后不支持退款。",
                    "续费时在原到期时间上顺延，不会浪费剩余天数。",
                    "会员权益若因系统调整发生变化，会提前公告。",
                    "以及享受以后更新的所有特权…"
                ).forEach { txt ->
                    Text(txt, color = Color(0xFF888888), fontSize = 11.5.sp, modifier = Modifier.padding(bottom = 5.dp))
                }
                // Trailing space so the last note clears the bottom edge and the snackbar area.
                Spacer(Modifier.height(40.dp))
            }
        }

        // The overlay is shown only until the first successful load. It sits above the content, so
        // the half-built page behind it cannot be used.
        if (info == null) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(VipBg1.copy(alpha = 0.88f)),
                contentAlignment = Alignment.Center
            ) {
                // While a load runs without an error, it shows a spinner. Otherwise, once loading
                // has ended with errMsg set, it shows the error panel. Retrying clears errMsg in
                // load(), which switches back to the spinner.
                if (loading && errMsg == null) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = Color.White, strokeWidth = 3.dp)
                        Spacer(Modifier.height(14.dp))
                        Text("正在加载…", color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp)
                    }
                } else {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.padding(32.dp)
                    ) {
                        Text("!", fontSize = 26.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Spacer(Modifier.height(12.dp))
                        // Falls back to a generic text when errMsg is null or the exception
                        // carried no message.
                        Text(
                            errMsg ?: "加载失败，请重试",
                            color = Color.White,
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(20.dp))
                        // Runs load() again in the composition scope, keeping the overlay up until
                        // info arrives.
                        Button(
                            onClick = { scope.launch { load() } },
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = VipOrange, contentColor = Color.White)
                        ) { Text("重试") }
                        Spacer(Modifier.height(10.dp))
                        // Lets the user leave even if loading keeps failing.
                        TextButton(onClick = { nav.popBackStack() }) { Text("返回") }
                    }
                }
            }
        }

        // Declared last in the Box, so snackbars appear above both the content and the overlay.
        SnackbarHost(
            snack,
            Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp)
        )
    }
}

/*
 * Draws one selectable VIP plan card in Compose: the plan name, its price in coins and its length
 * in days. PlanCard holds no selection state of its own. The caller passes isSelected and a badge
 * string, and gets taps back through onClick. The file-level colors give the selected and
 * unselected looks. VipOrange is internal so other files in the module can reuse it.
 */

// 套餐卡：选中时放大到 1.0 并高亮边框，badge 非空时在左上角显示角标
@Composable
private fun PlanCard(
    plan: VipPlan,
    isSelected: Boolean,
    badge: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Unselected cards shrink to 97% and the selected one springs back to 100%. With a damping
    // ratio below 1 the spring overshoots a little, so going from 0.97 to 1.0 briefly passes 1.0
    // before it settles.
    val scale by animateFloatAsState(
        targetValue = if (isSelected) 1f else 0.97f,
        animationSpec = spring(dampingRatio = 0.62f, stiffness = 640f),
        label = "pscale",
    )
    // Scale sits on the outer Box, so the badge grows and shrinks together with the card. TopStart
    // is the corner the badge is anchored to.
    Box(modifier = modifier.scale(scale), contentAlignment = Alignment.TopStart) {
        // The fixed 132dp height keeps cards of the same size whatever the name length. clip comes
        // before background and clickable so the fill and the touch area follow the rounded
        // corners, and border repeats the same 14dp shape.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(132.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(if (isSelected) VipCream else Color.White)
                .border(
                    width = if (isSelected) 2.dp else 1.5.dp,
                    color = if (isSelected) VipOrange else Color(0xFFDDDDDD),
                    shape = RoundedCornerShape(14.dp),
                )
                .clickable { onClick() }
                .padding(horizontal = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = plan.name,
                color = Color(0xFF555555),
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(7.dp))
            // Bottom alignment makes the small unit label sit on the baseline area of the large
            // price. The label's 3dp bottom padding lifts it slightly.
            Row(verticalAlignment = Alignment.Bottom) {
                Text(
                    text = "${plan.price}",
                    color = Color(if (isSelected) 0xFFC9762E else 0xFF333333),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Black,
                )
                Text(
                    text = " 金币",
                    color = VipLightGray,
                    fontSize = 9.5.sp,
                    modifier = Modifier.padding(bottom = 3.dp),
                )
            }
            Spacer(Modifier.height(6.dp))
            Text(
                text = "${plan.days} 天",
                color = VipLightGray,
                fontSize = 10.5.sp,
                textAlign = TextAlign.Center,
            )
        }
        // An empty badge string means no badge is drawn.
        if (badge.isNotEmpty()) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(x = (-3).dp, y = (-8).dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(Brush.linearGradient(listOf(Color(0xFFFF6B6B), Color(0xFFFF4757))))
                    .padding(horizontal = 7.dp, vertical = 2.dp),
            ) {
                Text(
                    text = badge,
                    color = Color.White,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/*
 * Setters replace the whole value in a Compose state holder, which notifies its readers, while
 * getters unwrap the current value, so a read inside composition subscribes the caller to later
 * changes.
 */
// These small functions write and read state values used by the VIP screen and its plan cards.

fun setVipInfo(state: MutableState<VipInfo?>, info: VipInfo) {
    state.value = info
}

private fun setSelectedIndex(state: MutableIntState, index: Int) {
    // Uses intValue, the primitive accessor of MutableIntState, so the index is stored without
    // boxing.
    state.intValue = index
}

private fun setSelectedPlan(state: MutableState<String>, plan: String) {
    state.value = plan
}

private fun alphaValue(state: State<Float>): Float {
    return state.value
}

private fun scaleValue(state: State<Float>): Float {
    return state.value
}

private fun offsetValue(state: State<Float>): Float {
    return state.value
}

/**
 * Returns the Dp as it is, so callers still hold a density-independent unit rather than pixels.
 */
private fun dpValue(state: State<Dp>): Dp {
    return state.value
}

private fun planCardValue(state: State<Float>): Float {
    return state.value
}

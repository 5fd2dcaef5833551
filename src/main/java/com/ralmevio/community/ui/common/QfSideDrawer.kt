package com.ralmevio.community.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.MilitaryTech
import androidx.compose.material.icons.filled.NoAccounts
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Stars
import androidx.compose.material.icons.filled.Style
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.SwitchAccount
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.google.gson.Gson
import com.ralmevio.community.R
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.UserOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val BG_TOP = Color(0xFF141726)
private val BG_BOTTOM = Color(0xFF1B1630)
private val ACCENT_BLUE = Color(0xFF4F8BFF)
private val ACCENT_PURPLE = Color(0xFF9B6BFF)
private val TEXT_MAIN = Color(0xFFF2F3F8)
private val TEXT_SUB = Color(0xFF8E93A8)
private val ROW_PRESS = Color(0x14FFFFFF)
private val DANGER = Color(0xFFFF7A7A)

private val EASE_TECH = CubicBezierEasing(0.22f, 1f, 0.36f, 1f)

@Composable
fun QfSideDrawer(nav: NavController, onClose: () -> Unit, iconOnly: Boolean = false) {
    var user by remember {
        mutableStateOf(RalmevioApp.store.currentUserJson?.let {
            runCatching { Gson().fromJson(it, UserOut::class.java) }.getOrNull()
        })
    }
    var unread by remember { mutableStateOf(0) }
    var signedToday by remember { mutableStateOf(false) }
    var exp by remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        when (val r = safeCall { ApiClient.api.me() }) {
            is ApiResult.Ok -> user = r.data
            is ApiResult.Err -> {}
        }
        when (val r = safeCall { ApiClient.api.notifyUnread() }) {
            is ApiResult.Ok -> unread = r.data.unread
            is ApiResult.Err -> {}
        }
        when (val r = safeCall { ApiClient.api.tasks() }) {
            is ApiResult.Ok -> { signedToday = r.data.signedToday; exp = r.data.exp }
            is ApiResult.Err -> {}
        }
    }

    val drawerWidth = if (iconOnly) 74.dp else 300.dp

    val edgeSlide = remember { Animatable(1f) } // 0 = fully visible, 1 = fully hidden left
    val fadeIn = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        launch { edgeSlide.animateTo(0f, tween(300, easing = FastOutSlowInEasing)) }
        fadeIn.animateTo(1f, tween(240, easing = FastOutSlowInEasing))
    }

    val edgeWidth = drawerWidth + 26.dp

    fun go(route: String) { onClose(); nav.navigate(route) }

    Box(Modifier.fillMaxSize()) {
        Box(Modifier.fillMaxSize().graphicsLayer {
            alpha = 0.45f * (1f - edgeSlide.value)
        }.background(Color.Black)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { onClose() })

        Box(Modifier.fillMaxHeight().width(edgeWidth).graphicsLayer {
            translationX = -edgeWidth.toPx() * edgeSlide.value
        }) {
            Box(Modifier.align(Alignment.CenterEnd).width(26.dp).fillMaxHeight()
                .graphicsLayer { alpha = 0.6f * fadeIn.value }
                .background(Brush.horizontalGradient(listOf(Color.Transparent, ACCENT_PURPLE.copy(alpha = 0.3f)))))
            Column(
                Modifier.width(drawerWidth).fillMaxHeight()
                    .background(Brush.verticalGradient(listOf(BG_TOP, BG_BOTTOM)))
                    .verticalScroll(rememberScrollState())
            ) {
                if (!iconOnly) {
                    Box(Modifier.fillMaxWidth()) {
                        Image(painterResource(R.drawable.banner_ralmevio), "小德社区",
                            Modifier.fillMaxWidth().height(148.dp), contentScale = ContentScale.Crop)
                        Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(56.dp)
                            .background(Brush.verticalGradient(listOf(Color.Transparent, BG_TOP))))
                        DrawerBell(unread, Modifier.align(Alignment.TopEnd).padding(10.dp)) { go("notifications") }
                    }
                } else {
                    Box(Modifier.fillMaxWidth().height(68.dp), contentAlignment = Alignment.Center) {
                        DrawerBell(unread) { go("notifications") }
                    }
                }

                if (!iconOnly) {
                    Row(Modifier.fillMaxWidth().clickable { go("my_profile") }
                        .padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                        UserAvatar(user?.avatar ?: "", 50.dp)
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(user?.nickname?.takeIf { it.isNotBlank() } ?: user?.username ?: "未登录",
                                color = TEXT_MAIN, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                                maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Spacer(Modifier.height(3.dp))
                            Text("UID ${user?.uid?.takeIf { it.isNotBlank() } ?: "—"}",
                                color = TEXT_SUB, fontSize = 11.5.sp)
                        }
                        Icon(Icons.Filled.ChevronRight, null, Modifier.size(18.dp), tint = TEXT_SUB)
                    }
                } else {
                    Box(Modifier.fillMaxWidth().padding(vertical = 10.dp), contentAlignment = Alignment.Center) {
                        Box(Modifier.clickable { go("my_profile") }) {
                            UserAvatar(user?.avatar ?: "", 40.dp)
                        }
                    }
                }

                Spacer(Modifier.height(4.dp))
                PanelLine()
                Spacer(Modifier.height(6.dp))

                var n = 0

                DRow(n++, iconOnly, Icons.Filled.AccountBalanceWallet, "我的钱包", if (!iconOnly) "${user?.balance ?: 0} 金币" else null) { go("wallet") }
                DRow(n++, iconOnly, Icons.Filled.Style, "个性化", if (!iconOnly) "头像框 / 勋章" else null) { go("personalize") }
                DRow(n++, iconOnly, Icons.Filled.WorkspacePremium, "我的勋章", if (!iconOnly) "佩戴 / 称呼" else null) { go("medal_wear") }
                DRow(n++, iconOnly, Icons.Filled.MilitaryTech, "等级中心", if (!iconOnly) "经验 $exp" else null) { go("level") }
                DRow(n++, iconOnly, Icons.Filled.CheckCircle, "每日签到", if (!iconOnly) {
                    if (signedToday) "今日已签" else "去签到"
                } else null) { if (!signedToday) go("level") else onClose() }
                DSeparator(iconOnly)

                DRow(n++, iconOnly, Icons.Filled.Article, "我的帖子") { go("my_moments") }
                DRow(n++, iconOnly, Icons.Filled.ThumbUp, "我的点赞") { go("my_likes") }
                DRow(n++, iconOnly, Icons.Filled.Stars, "我的频道") { go("channels") }
                DRow(n++, iconOnly, Icons.Filled.Favorite, "我的收藏") { go("my_favorites") }
                DRow(n++, iconOnly, Icons.Filled.Apps, "我的上传") { go("app_mine") }
                DRow(n++, iconOnly, Icons.Filled.CardGiftcard, "兑换中心", if (!iconOnly) "金币兑换" else null) { go("redeem") }
                DSeparator(iconOnly)

                DRow(n++, iconOnly, Icons.Filled.Security, "账户设置", if (!iconOnly) "密码 / 用户名" else null) { go("security") }
                DRow(n++, iconOnly, Icons.Filled.SwitchAccount, "切换账号") { go("accounts") }
                DRow(n++, iconOnly, Icons.Filled.Settings, "设置") { go("settings") }
                DRow(n++, iconOnly, Icons.Filled.SupportAgent, "小德答疑", if (!iconOnly) "遇到问题点这里" else null) { go("support") }
                DRow(n++, iconOnly, Icons.Filled.BugReport, "诊断日志") { go("diag_log") }
                DRow(n++, iconOnly, Icons.Filled.Info, "关于与更新", if (!iconOnly) "v3.5.0" else null) { go("about") }
                DRow(n++, iconOnly, Icons.Filled.NoAccounts, "注销账号", if (!iconOnly) "永久删除" else null, danger = true) { go("delete_account") }
                DSeparator(iconOnly)

                DRow(n++, iconOnly, Icons.Filled.Logout, "退出登录", if (!iconOnly) "退出当前账号" else null) {
                    RalmevioApp.store.clear(); RalmevioApp.syncLoginState(); onClose()
                }

                Spacer(Modifier.height(16.dp))
                Box(Modifier.fillMaxWidth().padding(horizontal = if (iconOnly) 14.dp else 16.dp, vertical = 0.dp)
                    .height(44.dp).clip(RoundedCornerShape(12.dp))
                    .background(Color(0x1AFF5A5A))
                    .clickable { RalmevioApp.store.token = null; RalmevioApp.store.currentUserJson = null; RalmevioApp.syncLoginState(); onClose() },
                    contentAlignment = Alignment.Center) {
                    Text(if (iconOnly) "退" else "退出登录", color = DANGER, fontSize = 14.sp)
                }
                Spacer(Modifier.height(28.dp))
            }
        }
    }
}

@Composable
private fun DrawerBell(unread: Int, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val inf = rememberInfiniteTransition(label = "bell")
    val dotScale by inf.animateFloat(1f, 1.35f, infiniteRepeatable(tween(2000, easing = LinearEasing), RepeatMode.Reverse), label = "dot")
    Box(modifier.size(34.dp).clip(CircleShape).background(Color(0x66000000))
        .clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        Icon(Icons.Filled.Notifications, "消息", Modifier.size(19.dp), tint = Color.White)
        if (unread > 0) {
            Box(Modifier.align(Alignment.TopEnd).padding(top = 5.dp, end = 5.dp)
                .size(7.dp).graphicsLayer { scaleX = dotScale; scaleY = dotScale }
                .clip(CircleShape).background(Color(0xFFFF4D6A)))
        }
    }
}

@Composable
private fun UserAvatar(url: String, size: Dp) {
    Box(Modifier.size(size).clip(CircleShape).background(Color(0x22FFFFFF))) {
        if (url.isBlank()) Image(painterResource(R.drawable.avatar_default), "头像", Modifier.size(size).clip(CircleShape), contentScale = ContentScale.Crop)
        else AsyncImage(ApiClient.absUrl(url), "头像", Modifier.size(size).clip(CircleShape), contentScale = ContentScale.Crop)
    }
}

@Composable
private fun DRow(index: Int, iconOnly: Boolean, icon: ImageVector, title: String, trailing: String? = null,
    danger: Boolean = false, onClick: () -> Unit) {
    val reveal = remember { Animatable(0f) }
    LaunchedEffect(Unit) { delay((index * 30).toLong()); reveal.animateTo(1f, tween(240, easing = FastOutSlowInEasing)) }
    val src = remember { MutableInteractionSource() }
    val pressed by src.collectIsPressedAsState()
    val pressScale = remember { Animatable(1f) }
    LaunchedEffect(pressed) { pressScale.animateTo(if (pressed) 0.96f else 1f, tween(150, easing = EASE_TECH)) }
    val glowAlpha by run {
        val inf = rememberInfiniteTransition(label = "glow")
        inf.animateFloat(0.55f, 1f, infiniteRepeatable(tween(2000, easing = LinearEasing), RepeatMode.Reverse), label = "g")
    }
    val fg = if (danger) DANGER else TEXT_MAIN
    val iconTint = if (pressed) ACCENT_PURPLE else if (danger) DANGER else TEXT_SUB
    val barH = if (pressed) 18.dp else 4.dp

    Box(Modifier.fillMaxWidth().graphicsLayer {
        alpha = reveal.value; translationY = (1f - reveal.value) * 12.dp.toPx()
        scaleX = pressScale.value; scaleY = pressScale.value
    }.padding(horizontal = 10.dp, vertical = 1.dp)) {
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
            .background(if (pressed) ROW_PRESS else Color.Transparent)
            .clickable(interactionSource = src, indication = null, onClick = onClick)
            .padding(horizontal = if (iconOnly) 0.dp else 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = if (iconOnly) Arrangement.Center else Arrangement.Start) {
            if (!iconOnly) {
                Box(Modifier.width(3.dp).height(barH).graphicsLayer { alpha = if (pressed) glowAlpha else 0.13f }
                    .clip(RoundedCornerShape(2.dp))
                    .background(Brush.verticalGradient(listOf(ACCENT_BLUE, ACCENT_PURPLE))))
                Spacer(Modifier.width(11.dp))
            }
            Icon(icon, title, Modifier.size(19.dp), tint = iconTint)
            if (!iconOnly) {
                Spacer(Modifier.width(12.dp))
                Text(title, color = fg, fontSize = 14.sp, maxLines = 1, modifier = Modifier.weight(1f), overflow = TextOverflow.Ellipsis)
                if (!trailing.isNullOrBlank()) {
                    Text(trailing, color = TEXT_SUB, fontSize = 11.5.sp)
                    Spacer(Modifier.width(4.dp))
                }
                Icon(Icons.Filled.ChevronRight, null, Modifier.size(16.dp), tint = Color(0x55FFFFFF))
            }
        }
    }
}

@Composable private fun DSeparator(iconOnly: Boolean) {
    Box(Modifier.fillMaxWidth().padding(horizontal = if (iconOnly) 14.dp else 16.dp, vertical = 7.dp).height(0.6.dp)
        .background(Brush.horizontalGradient(listOf(Color.Transparent, Color(0x22FFFFFF), Color.Transparent))))
}

@Composable private fun PanelLine() {
    Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(0.6.dp)
        .background(Brush.horizontalGradient(listOf(Color.Transparent, Color(0x26FFFFFF), Color.Transparent))))
}

/*
 * Shows a daily sign-in leaderboard that a RankViewModel loads and exposes as observable UI state.
 * RankScreen asks for the "sign"/"day" board once, then picks one of four states: loading, error
 * or no data, an empty board, or a scrolling list. Each list entry is drawn by RankRow, and
 * tapping it navigates to that user's page. MyRankBar and fmtScore format the current user's own
 * rank and score. SegChip draws a pill-shaped toggle in active and inactive colours.
 */
package com.ralmevio.community.ui.mine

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.ralmevio.community.data.RankItemOut
import com.ralmevio.community.data.RankOut
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.LevelBadge
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.common.VipBadge
import com.ralmevio.community.ui.common.RalmevioAvatar
import com.ralmevio.community.ui.common.clickableNoRipple
import androidx.compose.material3.Text
import com.ralmevio.community.ui.theme.BrandBlue
import java.util.Locale

@Composable
fun RankScreen(nav: NavController) {
    // viewModel() returns the same RankViewModel for the current ViewModelStoreOwner, so
    // recomposition keeps the loaded state instead of starting over.
    val vm: RankViewModel = viewModel()
    val state by vm.ui.collectAsState()
    // Keyed on Unit, so the load runs once when the screen enters composition and not on each
    // recomposition; the board type and period are fixed here.
    LaunchedEffect(Unit) { vm.load("sign", "day") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        }
    ) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
        ) {

            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
                        .padding(horizontal = 10.dp, vertical = 5.dp)
                ) {
                    Text(
                        "今日签到榜",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    "谁签得早，谁排前面",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }

            Spacer(Modifier.height(2.dp))
            // Separates the fixed header row from the content area below it.
            androidx.compose.material3.HorizontalDivider(
                color = MaterialTheme.colorScheme.outlineVariant
            )

            val data = state.data
            // Branch order matters: null data is checked before items is read, so the later
            // branches can use data without a null check.
            when {
                // The spinner shows only when nothing has loaded yet; a reload that happens while
                // data exists keeps showing the old list.
                state.loading && data == null -> LoadingBox()
                // Falls back to the default message when the state holds no error text, for
                // example a finished load that returned null data.
                data == null -> EmptyBox(state.error ?: "暂无数据")
                data.items.isEmpty() -> EmptyBox("暂时还没有人上榜～")
                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // The route is built from the row's userId, so item 5 with userId 42 opens
                    // "user/42".
                    items(data.items) { item ->
                        RankRow(item, onClick = { nav.navigate("user/${item.userId}") })
                    }
                }
            }
        }
    }
}

/**
 * Active and inactive chips differ in background, text colour and weight, so the selected one
 * stands out against surfaceVariant.
 */
@Composable
private fun SegChip(text: String, active: Boolean, onClick: () -> Unit) {
    val bg = if (active) BrandBlue else MaterialTheme.colorScheme.surfaceVariant
    val fg = if (active) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
    Box(
        Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(bg)
            .clickableNoRipple(onClick)
            .padding(horizontal = 16.dp, vertical = 7.dp)
    ) {
        Text(text, color = fg, fontSize = 13.sp, fontWeight = if (active) FontWeight.Bold else FontWeight.Normal)
    }
}

/**
 * Summarises the current user's own position; isRich switches the score between a coin amount and
 * a sign-in count.
 */
@Composable
fun MyRankBar(data: RankOut, isRich: Boolean = false) {
    val bg = MaterialTheme.colorScheme.primary.copy(alpha = 0.08f)
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        shape = RoundedCornerShape(12.dp),
        color = bg
    ) {
        Row(
            Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Filled.EmojiEvents,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(8.dp))
            Text(
                "我的排名",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(Modifier.weight(1f))
            // A rank of zero or below means the user is not on the board, so "未上榜" is shown
            // instead of a number.
            val rankText = if (data.myRank > 0) "第 ${data.myRank} 名" else "未上榜"
            // Coin scores go through fmtScore to keep any fraction, while counts are truncated by
            // toInt, so 3.0 shows as "3 次".
            val scoreText = if (isRich) "${fmtScore(data.myScore, true)} 金币" else "${data.myScore.toInt()} 次"
            Text(
                "$rankText　·　$scoreText",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// 整数直接显示，否则保留两位小数；无法解析时为 "0"
private fun fmtScore(v: Any?, decimals: Boolean): String {
    // A missing score shows as "0" rather than the text "null".
    if (v == null) return "0"
    // Every numeric type is widened to Double; anything else is parsed from its string, and text
    // that cannot be parsed becomes 0.0.
    val d: Double = try {
        when (v) {
            is Double -> v
            is Float -> v.toDouble()
            is Long -> v.toDouble()
            is Int -> v.toDouble()
            is Number -> v.toDouble()
            else -> v.toString().toDoubleOrNull() ?: 0.0
        }
    } catch (e: Throwable) {
        // Any failure during conversion also falls back to 0.0, so this function never throws on
        // odd input.
        0.0
    }
    // NaN or infinity would print as words, so they are replaced by "0".
    if (d.isNaN() || d.isInfinite()) return "0"
    // Without decimals the value is truncated toward zero, so 7.9 gives "7" and -7.9 gives "-7".
    if (!decimals) return "${d.toLong()}"
    val asLong = d.toLong()
    // A value is whole when truncating it loses nothing; 12.0 gives "12", while 3.14159 is not
    // whole and is formatted as "3.14".
    val isInt = d == asLong.toDouble()
    return runCatching {
        // Locale.US keeps the decimal point as "." whatever the device language; if formatting
        // fails, the truncated value is returned instead.
        if (isInt) "${asLong}" else String.format(Locale.US, "%.2f", d)
    }.getOrElse { "${asLong}" }
}

@Composable
fun RankRow(it: RankItemOut, isRich: Boolean = false, onClick: () -> Unit) {
    // Ranks 1 to 3 get a medal colour, and Transparent marks every other rank as having no medal.
    val rankColor: Color = when (it.rank) {
        1 -> Color(0xFFFFC107)   // 金
        2 -> Color(0xFFB0BEC5)   // 银
        3 -> Color(0xFFD7A06B)   // 铜
        else -> Color.Transparent
    }
    Row(
        Modifier
            .fillMaxWidth()
            .clickableNoRipple(onClick)
            .padding(horizontal = 14.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 排名
        Box(Modifier.width(30.dp), contentAlignment = Alignment.Center) {
            // Medal ranks are drawn as white numbers in a coloured circle; other ranks are plain
            // grey text in the same 30dp slot, so avatars stay aligned.
            if (rankColor != Color.Transparent) {
                Box(
                    Modifier
                        .size(24.dp)
                        .clip(CircleShape)
                        .background(rankColor),
                    contentAlignment = Alignment.Center
                ) {
                    Text("${it.rank}", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            } else {
                Text("${it.rank}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            }
        }

        Spacer(Modifier.width(8.dp))
        // The avatar is drawn with the user's level effect and VIP flag alongside the image.
        RalmevioAvatar(it.avatar, 42.dp, it.levelEffect, it.isVip)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank nickname falls back to the username, so no row is left without a name.
                Text(
                    it.nickname.ifBlank { it.username },
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1
                )
                // The "我" tag appears only on the row whose isMe flag is set.
                if (it.isMe) {
                    Spacer(Modifier.width(6.dp))
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(BrandBlue)
                            .padding(horizontal = 4.dp, vertical = 1.dp)
                    ) { Text("我", color = Color.White, fontSize = 10.sp) }
                }
            }
            Spacer(Modifier.height(2.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The level badge is always shown; the VIP badge and its spacer are added only for
                // VIP users.
                LevelBadge(it.level, it.levelEffect)
                if (it.isVip) {
                    Spacer(Modifier.width(4.dp))
                    VipBadge()
                }
            }
        }
        // The trailing label repeats the rank as the sign-in order, so rank 4 reads "第 4 签".
        Text(
            "第 ${it.rank} 签",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
    }
    // The divider is emitted after the Row as a sibling, so each caller item, such as one
    // LazyColumn entry, gets its own row followed by a faint separator.
    androidx.compose.material3.HorizontalDivider(
        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
    )
}

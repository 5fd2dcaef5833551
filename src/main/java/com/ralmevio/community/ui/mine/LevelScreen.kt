/*
 * Renders the level and tasks screen: a user card, a level card with a daily sign-in button, and a
 * list of daily tasks. The user comes from locally stored JSON that is parsed once. Level,
 * experience, referral code, sign-in state and tasks all come from the single `TaskListOut` held
 * in `data`. `load()` fills `data` when the screen first appears and again after each successful
 * sign-in. Until the first load succeeds, every card falls back to defaults: level 1, 0
 * experience, 500 to the next level, an enabled sign-in button and the empty-task message.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.google.gson.Gson
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.TaskListOut
import com.ralmevio.community.data.UserOut
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.theme.BrandBlue
import com.ralmevio.community.util.Clip
import kotlinx.coroutines.launch

/** 等级与任务页：用户卡、等级卡（含每日签到）与每日任务列表。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LevelScreen(nav: NavController) {
    // `api`, `scope` and `snack` are shared by `load()` and the sign-in click handler; `scope` is
    // tied to this composable, so its coroutines end when the screen leaves composition.
    val api = Repo.api
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    var data by remember { mutableStateOf<TaskListOut?>(null) }
    // Guards against duplicate sign-in requests; it is set before the request is launched and
    // cleared once the result is handled.
    var signing by remember { mutableStateOf(false) }

    // Replaces `data` only on `Ok`; on `Err` the previous `data` stays on screen and the message
    // is shown; any other result is ignored. Being `suspend`, it waits while a snackbar is
    // showing.
    suspend fun load() {
        when (val r = safeCall { api.tasks() }) {
            is ApiResult.Ok -> data = r.data
            is ApiResult.Err -> snack.showSnackbar(r.message)
            else -> {}
        }
    }
    // The `Unit` key runs the first load once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load() }

    // 当前用户取自本地缓存，解析失败时为 null
    val user = remember {
        // `remember` has no keys, so the stored JSON is read and parsed only once; a change to the
        // store while this screen is shown is not picked up.
        RalmevioApp.store.currentUserJson?.let { runCatching { Gson().fromJson(it, UserOut::class.java) }.getOrNull() }
    }

    Scaffold(
        topBar = { TopAppBar(
            title = { Text("等级与任务", color = Color.White) },
            navigationIcon = { IconButton({ nav.popBackStack() }) { Text("←", color = Color.White, fontWeight = FontWeight.Bold) } },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White))
        },
        snackbarHost = { SnackbarHost(snack) }
    ) { padding ->
        val d = data
        // The whole page scrolls as one column, so the task list is laid out in full rather than
        // lazily.
        Column(
            Modifier.padding(padding).fillMaxSize().background(Color(0xFFF5F6FA)).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // ---- 用户卡：头像 + 昵称 + 邀请码复制 ----
            Card(Modifier.fillMaxWidth().padding(12.dp), shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A blank avatar is turned into null, so no image is requested and only the
                    // grey circle background shows; non-blank paths go through `ApiClient.absUrl`.
                    AsyncImage(model = user?.avatar?.ifBlank { null }?.let { ApiClient.absUrl(it) }, contentDescription = null,
                        modifier = Modifier.size(56.dp).clip(CircleShape).background(Color(0xFFEDF2F7)),
                        contentScale = ContentScale.Crop)
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) lets the name column take the remaining width, so a long name is
                    // ellipsized rather than pushing the row.
                    Column(Modifier.weight(1f)) {
                        // With no parsed user, a placeholder name is shown and the `@username`
                        // line below is omitted.
                        Text(user?.nickname ?: "未登录", fontWeight = FontWeight.Bold, fontSize = 16.sp,
                            color = Color(0xFF1A202C))
                        user?.username?.let {
                            Text("@$it", fontSize = 12.sp, color = Color(0xFF6B7280),
                                maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
                // The referral row appears only after tasks have loaded and the code is non-blank;
                // tapping anywhere in the row passes the code and a confirmation text to
                // `Clip.copy`.
                d?.referralCode?.ifBlank { null }?.let { code ->
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp)
                            .background(Color(0xFFFFF8E1), RoundedCornerShape(8.dp))
                            .clickable { Clip.copy("$code", "✅ 已复制邀请码") }
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text("邀请码：", fontSize = 12.sp, color = Color(0xFF6B7280))
                        Text(code, fontWeight = FontWeight.Bold, fontSize = 14.sp, color = Color(0xFFBD8B13),
                            modifier = Modifier.padding(start = 4.dp).weight(1f))
                        Text("复制", fontSize = 11.sp, color = Color(0xFF999999))
                    }
                }
            }

            // ---- 等级卡：grade + level + exp 进度 ----
            Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp), shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF8E1))) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Column(Modifier.fillMaxWidth().padding(end = 2.dp)) {
                        // `grade` is the same object as `d`; when it is null, the heading shows a
                        // fixed level-1 label instead of the loaded level.
                        val grade = d
                        Row {
                            Text(if (grade != null) "Lv.${grade.level}" else "Lv.1 见习村民",
                                fontWeight = FontWeight.Bold, fontSize = 16.sp, color = Color(0xFFBD8B13))
                            Spacer(Modifier.weight(0.3f))
                            Text("Lv.${grade?.level ?: 1}",
                                fontSize = 12.sp, fontWeight = FontWeight.Medium,
                                color = Color(0xFFBD8B13), modifier = Modifier.padding(start = 2.dp))
                        }
                        Spacer(Modifier.height(4.dp))
                        // Shows the loaded experience, or 0 before data arrives.
                        Text("经验值 ${grade?.exp ?: 0}",
                            fontSize = 12.sp, color = Color(0xFF6B7280))
                    }
                    Spacer(Modifier.height(10.dp))
                    // Before data arrives these defaults give 0 of 500, which is 0% progress and
                    // "500 needed".
                    val cur = d?.exp ?: 0
                    val next = d?.nextExp ?: 500
                    // Integer math: cur 120, next 500 gives 12000 / 500 = 24, drawn as 0.24. A
                    // `next` of 0 returns 0 instead of dividing by zero. `coerceIn` caps
                    // overflowed progress, so cur 600 of 500 gives 120, shown as 100.
                    val pct = if (next == 0) 0 else (cur * 100 / next).coerceIn(0, 100)
                    LinearProgressIndicator(
                        progress = { pct / 100f }, modifier = Modifier.fillMaxWidth().height(6.dp).clip(CircleShape),
                        color = Color(0xFFFFC04B), trackColor = Color(0xFFFFE3A0)
                    )
                    Spacer(Modifier.height(10.dp))
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // For example 500 - 120 = 380. The result is clamped at 0, so experience
                        // above `nextExp` never shows a negative amount.
                        Text("还需要 ${(next - cur).coerceAtLeast(0)} 经验升级",
                            fontSize = 12.sp, color = Color(0xFF6B7280))
                        Spacer(Modifier.weight(1f))
                        // The early return covers taps that land before the recomposition that
                        // disables the button.
                        Button(
                            onClick = {
                                if (signing) return@Button
                                signing = true
                                scope.launch {
                                    when (val r = safeCall { api.sign() }) {
                                        is ApiResult.Ok -> {
                                            // `ok` false means the server reports today is already
                                            // signed. On success the screen reloads, which
                                            // refreshes `signedToday`, experience and task
                                            // progress.
                                            snack.showSnackbar(if (r.data.ok) "✅ 签到成功+${r.data.gained}经验" else "今日已签到")
                                            load()
                                        }
                                        is ApiResult.Err -> snack.showSnackbar(r.message)
                                        else -> {}
                                    }
                                    // This is reached after every branch, so the button becomes
                                    // usable again after an error; it stays disabled if the reload
                                    // reports `signedToday`.
                                    signing = false
                                }
                            },
                            enabled = !(d?.signedToday ?: false) && !signing,
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFC04B), contentColor = Color.White),
                            shape = CircleShape, modifier = Modifier.defaultMinSize(minHeight = 34.dp)
                        ) {
                            // A null `d` shows the sign-in label, matching the enabled state
                            // above.
                            Text(if (d?.signedToday == true) "✅ 已签到" else "📅 每日签到",
                                fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            Spacer(Modifier.height(6.dp))
            // ---- 任务列表 ----
            Text("每日任务", fontWeight = FontWeight.Bold, fontSize = 15.sp,
                modifier = Modifier.padding(start = 18.dp, top = 10.dp, bottom = 4.dp))
            // Null `data` is treated like an empty list, so the empty-task message also shows
            // while loading or after a failed load.
            val tasks = d?.tasks ?: emptyList()
            if (tasks.isEmpty()) {
                Text("暂无任务", color = Color(0xFF9AA3B5), fontSize = 13.sp, modifier = Modifier.padding(18.dp))
            } else {
                Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp), shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)) {
                    Column {
                        // The index is used only to decide where dividers go.
                        tasks.forEachIndexed { i, t ->
                            Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 11.dp),
                                verticalAlignment = Alignment.CenterVertically) {
                                // A task counts as done once done reaches limit; done
                                // above limit also counts.
                                val done = t.done >= t.limit
                                // Tasks whose key is in this fixed set get a dark badge; any other
                                // key gets a light grey one.
                                val act = t.key=="checkin"||t.key=="post"||t.key=="thread"||t.key=="comment"||t.key=="reply"||t.key=="invite"||t.key=="like"
                                // Completion takes precedence: a finished task gets the green
                                // badge whether or not its key is in the set.
                                val boxBg = if (done) Color(0xFFE6FFFA) else if (act) Color(0xFF1A202C) else Color(0xFFEDF2F7)
                                val boxFg = if (done) Color(0xFF28a745) else if (act) Color.White else Color(0xFF222222)
                                Box(Modifier.size(28.dp).clip(CircleShape).background(boxBg),
                                    contentAlignment = Alignment.Center) {
                                    // An unfinished task shows the first character of its name; an
                                    // empty name gives an empty badge.
                                    Text(if (done) "✓" else t.name.take(1), fontSize = 15.sp, color = boxFg)
                                }
                                Column(Modifier.padding(start = 10.dp).weight(1f)) {
                                    Text(t.name, fontWeight = FontWeight.Medium, fontSize = 13.sp, color = Color(0xFF1A202C))
                                    // Shows the raw counts, so a `done` above `limit`, such as
                                    // 3/2, appears as it is.
                                    Text("${t.done}/${t.limit}", fontSize = 11.sp, color = Color(0xFF6B7280))
                                }
                                Box(Modifier.background(Color(0xFFFFF8E1), RoundedCornerShape(999.dp))
                                    .padding(horizontal = 10.dp, vertical = 3.dp)) {
                                    Text("+${t.exp}", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color(0xFFBD8B13))
                                }
                            }
                            // Dividers go only between rows: with three tasks, one appears after
                            // row 0 and one after row 1, and none after the last.
                            if (i < tasks.lastIndex) HorizontalDivider(color = Color(0xFFF5F5F5), modifier = Modifier.padding(start = 14.dp))
                        }
                    }
                }
            }

            // Bottom spacing keeps the last card clear of the scroll end.
            Spacer(Modifier.height(30.dp))
        }
    }
}

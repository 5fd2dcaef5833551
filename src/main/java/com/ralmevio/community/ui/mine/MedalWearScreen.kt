/*
 * Shows the signed-in user's role tag, their honor title and review state, and their unlocked
 * medals, and lets them choose up to four medals to wear. On first composition the medal catalog
 * in MedalStore is refreshed, then load fills the local state from two API calls, and until that
 * finishes only a loading box is shown. Tapping a medal goes through toggle, which sends the whole
 * new wearing list and replaces local state with the server's reply. The honor dialog submits a
 * trimmed title and stores the returned review status, which decides which badge or hint appears
 * beside the title.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.CloudMedalIcon
import com.ralmevio.community.ui.common.MedalStore
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.common.wpBgSoft
import com.ralmevio.community.ui.common.wpCardBg
import com.ralmevio.community.ui.common.wpText1
import kotlinx.coroutines.launch

/**
 * Screen-private palette used by the top bar, chips and text; theme-aware colours come from the
 * wp* helpers instead.
 */
internal val P = Color(0xFF3CC9A4)
internal val PSoft = Color(0xFFF0FBF7)
internal val T1 = Color(0xFF111827)
internal val T2 = Color(0xFF6B7280)
internal val T3 = Color(0xFF9CA3AF)

/**
 * 我的勋章：
 *   1) 角色标 / 称呼编辑（只读，称呼可改）
 *   2) 已解锁勋章 → 佩戴开关（最多 4 枚）
 *   3) 顶部跳入「勋章商城」
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MedalWearScreen(nav: NavController) {
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }

    // Medal ids the user has unlocked; each one renders as a chip, and an empty list shows the
    // empty-state text instead.
    var owned by remember { mutableStateOf<List<String>>(emptyList()) }
    // Medal ids currently worn, at most four as enforced by toggle; after a successful wear call
    // it is set from the server response rather than from the locally built list.
    var wearing by remember { mutableStateOf<List<String>>(emptyList()) }
    var roleTag by remember { mutableStateOf("") }
    var isVip by remember { mutableStateOf(false) }
    var honor by remember { mutableStateOf("") }
    // Review state of the honor title; the UI reacts to "pending" and "rejected", and any other
    // value, including the initial "none", falls through to the apply/edit or not-eligible branch.
    var honorStatus by remember { mutableStateOf("none") }
    // Starts true so the grid is not composed with empty defaults before load has run once.
    var loading by remember { mutableStateOf(true) }
    // True while a wear request is in flight; toggle returns early and chips are dimmed and
    // unclickable, so two overlapping requests cannot race on the wearing list.
    var busy by remember { mutableStateOf(false) }
    var honorDialog by remember { mutableStateOf(false) }

    // Runs two calls one after the other and ignores any non-Ok result, so on failure the fields
    // keep their previous or default values.
    suspend fun load() {
        // medal-mine 一次取齐 owned/wearing/roleTag/honor/honorStatus
        when (val r = safeCall { Repo.api.medalMine() }) {
            is ApiResult.Ok -> {
                owned = r.data.owned; wearing = r.data.wearing
                roleTag = r.data.roleTag; honor = r.data.honor
                honorStatus = r.data.honorStatus
            }
            else -> {}
        }
        // Profile is fetched only for the VIP flag, which feeds canApply below.
        when (val r = safeCall { Repo.api.profile() }) {
            is ApiResult.Ok -> isVip = r.data.isVip
            else -> {}
        }
        // Cleared whatever the two calls returned, so a failed load shows the normal layout with
        // empty data rather than spinning forever.
        loading = false
    }

    // Keyed on Unit, so this runs once per entry into composition; the catalog is refreshed first
    // so chip numbers from MedalStore.catalog are ready when owned medals render.
    LaunchedEffect(Unit) {
        // 先刷新勋章目录，再加载个人勋章数据
        MedalStore.refresh()
        load()
    }

    // Builds the next full wearing list and sends it in one request instead of a single add or
    // remove.
    fun toggle(s: String) {
        if (busy) return
        // Removing is always allowed; adding is checked against the cap below. With wearing = [a,
        // b, c, d], tapping b sends [a, c, d].
        val next = if (s in wearing) wearing - s else {
            // With four already worn, tapping a fifth medal only shows a snackbar and returns
            // before busy is set, so no request is sent.
            if (wearing.size >= 4) {
                scope.launch { snackbar.showSnackbar("最多佩戴 4 个勋章") }
                return
            }
            wearing + s
        }
        // Set before launching so a second tap during the same frame is already rejected by the
        // guard above.
        busy = true
        scope.launch {
            // On error the local wearing list is left unchanged, so the chips keep showing the
            // pre-tap state.
            when (val r = safeCall { medalWearRequest(next) }) {
                is ApiResult.Ok -> wearing = r.data.wearing
                is ApiResult.Err -> snackbar.showSnackbar(r.message)
            }
            // Reset on both outcomes; safeCall turns failures into ApiResult, so this line is
            // reached whenever the when finishes.
            busy = false
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbar) },
        topBar = {
            Row(
                modifier = Modifier.fillMaxWidth()
                    .background(wpCardBg())
                    .windowInsetsPadding(WindowInsets.statusBars)
                    .height(56.dp).padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Back simply pops the nav stack; the screen holds no unsaved state outside the
                // honor dialog.
                IconButton(onClick = { nav.popBackStack() }) { backIcon() }
                Text("我的勋章", color = T1, fontSize = 17.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.weight(1f))
                // 跳转勋章商城
                Box(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(PSoft)
                        .clickable(onClick = OpenMedalShopAction(nav))
                        .padding(horizontal = 11.dp, vertical = 5.dp),
                ) {
                    Text("勋章商城", color = P, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
                }
                Spacer(Modifier.width(10.dp))
            }
        },
        containerColor = Color.White,
    ) { pad ->
        if (loading) {
            // Returning here skips the grid entirely while loading.
            Box(Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.TopStart) { LoadingBox() }
            return@Scaffold
        }
        // A single fixed column makes this grid act as a vertical list of section cards.
        LazyVerticalGrid(
            columns = GridCells.Fixed(1),
            modifier = Modifier.padding(pad).fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // ────── 角色标 + 称呼（合并作为单卡）──────
            item {
                SectionCard(title = "称呼") {
                    // 角色标（只读）
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("角色标", color = T2, fontSize = 12.sp, modifier = Modifier.width(56.dp))
                        val tag = roleTag
                        // Two named role tags get their own colours; any other value, including
                        // the empty default, uses the soft background, and the label then reads
                        // the fallback text.
                        val (bg, fg) = when (tag) {
                            "版主" -> Color(0xFFEAF5FD) to P
                            "班长" -> Color(0xFFF5A623) to Color.White
                            else   -> wpBgSoft() to T3
                        }
                        Box(
                            modifier = Modifier.clip(RoundedCornerShape(50)).background(bg)
                                .padding(horizontal = 10.dp, vertical = 4.dp),
                        ) { Text(tag.ifEmpty { "暂无" }, color = fg, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold) }
                    }
                    Spacer(Modifier.height(10.dp))
                    // 称呼（VIP / 版主 / 班长才能申请）
                    val canApply = isVip || roleTag == "版主" || roleTag == "班长"
                    // canApply, computed just above, is true for VIP users or either of the two
                    // named role tags; it gates the apply/edit button but not the pending badge.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("称呼", color = T2, fontSize = 12.sp, modifier = Modifier.width(56.dp))
                        Text(honor.ifEmpty { "未设置" }, color = T1, fontSize = 12.5.sp, modifier = Modifier.weight(1f))
                        // pending / rejected 单独提示
                        if (honorStatus == "pending") {
                            // Pending takes priority: while under review the edit button is hidden
                            // even for eligible users, so a second submission cannot be started.
                            Text("审核中", color = Color(0xFFE8A33D), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                        } else if (canApply) {
                            Box(
                                modifier = Modifier.clip(RoundedCornerShape(50)).background(P)
                                    .clickable { honorDialog = true }
                                    .padding(horizontal = 10.dp, vertical = 4.dp),
                            ) { Text(if (honor.isEmpty()) "申请" else "修改", color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold) }
                        } else {
                            Text("仅 VIP / 班长 / 版主可用", color = T3, fontSize = 10.5.sp)
                        }
                    }
                    // Shown only when a rejected title is still present, under the row that still
                    // offers the edit button to eligible users.
                    if (honorStatus == "rejected" && honor.isNotEmpty()) {
                        Spacer(Modifier.height(4.dp))
                        Text("申请被驳回，屏幕称呼未生效。可点击「修改」重新提交。",
                            color = Color(0xFFD34230), fontSize = 11.sp)
                    }
                }
            }

            // ────── 已解锁勋章 ──────
            item {
                SectionCard(title = "已解锁") {
                    if (owned.isEmpty()) {
                        Box(Modifier.fillMaxWidth().padding(vertical = 24.dp), contentAlignment = Alignment.Center) {
                            Text("暂未解锁任何勋章 · 去「勋章商城」看看吧", color = T3, fontSize = 12.sp)
                        }
                    } else {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Chips follow the order of owned, not of wearing or the catalog.
                            owned.forEach { s ->
                                // 单个勋章 chip：已佩戴时高亮描边；busy 时半透明且不响应点击
                                val isWearing = s in wearing
                                // Number is the 1-based catalog position, or 0 when the id is not
                                // in the catalog. For example, index 2 in a 20-item catalog gives
                                // number 3 and the caption "3/20".
                                val total = MedalStore.total
                                val idx = MedalStore.catalog.indexOf(s)
                                val number = if (idx >= 0) idx + 1 else 0
                                // Worn chips use the accent fill and a 1dp accent border; others
                                // use the theme soft background with a transparent border, which
                                // is not drawn.
                                val (bg, fg, border) = if (isWearing) {
                                    Triple(PSoft, P, P)
                                } else {
                                    Triple(wpBgSoft(), wpText1(), Color.Transparent)
                                }
                                // The alpha sits after clickable and padding, so while busy the
                                // chip's content is dimmed; taps are disabled at the same time
                                // through clickable(enabled = !busy).
                                Row(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(50))
                                        .background(bg)
                                        .then(if (isWearing) Modifier.border(1.dp, border, RoundedCornerShape(50)) else Modifier)
                                        .clickable(enabled = !busy) { toggle(s) }
                                        .padding(start = 3.dp, end = 10.dp, top = 3.dp, bottom = 3.dp)
                                        .alpha(if (busy) 0.55f else 1f),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    CloudMedalIcon(s, size = 18.dp)
                                    Spacer(Modifier.width(6.dp))
                                    Column {
                                        Text(medalDisplayName(number, s), color = fg, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                                        // The n/total caption is skipped when the catalog is empty
                                        // or the medal is not found in it.
                                        if (total > 0 && number > 0) {
                                            Text("$number/$total", color = fg.copy(alpha = 0.7f), fontSize = 9.5.sp)
                                        }
                                    }
                                }
                            }
                        }
                        Spacer(Modifier.height(6.dp))
                        Text("最多佩戴 4 枚 · 评论 / 动态 / 头像显示佩戴的前 2 枚",
                            color = T3, fontSize = 10.5.sp)
                    }
                }
            }
        }
    }

    // The dialog sits outside the Scaffold, so it overlays whichever branch is shown.
    if (honorDialog) {
        // Because remember is inside this if, input is created anew from the current honor each
        // time the dialog opens, and edits from a cancelled session are discarded.
        var input by remember { mutableStateOf(honor) }
        AlertDialog(
            onDismissRequest = { honorDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        val v = input.trim()
                        if (v.isEmpty()) {
                            // A blank or whitespace-only title never reaches the API; the dialog
                            // stays open so the user can correct it.
                            scope.launch { snackbar.showSnackbar("称呼不能为空") }
                            return@Button
                        }
                        scope.launch {
                            // The trimmed value is what is submitted and later shown, so
                            // surrounding spaces never appear in the title.
                            when (val r = safeCall { submitHonorRequest(v) }) {
                                is ApiResult.Ok -> {
                                    // On success the new title and the server-reported status are
                                    // applied locally without reloading, so the pending badge
                                    // appears immediately when the server returns that status.
                                    honor = v
                                    honorStatus = r.data.status
                                }
                                is ApiResult.Err -> snackbar.showSnackbar(r.message)
                            }
                            // The dialog closes after the request on both success and error; on
                            // error the snackbar explains why and the previous title is kept.
                            honorDialog = false
                        }
                    },
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = P),
                ) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = { honorDialog = false }) { Text("取消") } },
            title = { Text("修改称呼") },
            text = {
                Column {
                    Text("最多 6 个字，提交后需管理员审核。审核通过后会显示在你的昵称后面，同时最多带 1 个称呼 + 4 个勋章。",
                        color = T2, fontSize = 12.sp, lineHeight = 19.sp)
                    Spacer(Modifier.height(12.dp))
                    // The supporting text counts characters of the untrimmed input, so leading or
                    // trailing spaces count toward the shown length.
                    OutlinedTextField(
                        value = input, onValueChange = { input = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("输入称呼") },
                        supportingText = { Text("${input.length}/6") },
                        singleLine = true,
                        shape = RoundedCornerShape(11.dp),
                    )
                }
            },
            shape = RoundedCornerShape(18.dp),
            containerColor = Color.White,
        )
    }
}

/** 返回箭头 */
@Composable
private fun backIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = T1)

/** 分区卡片：小标题 + 内容 */
@Composable
private fun SectionCard(title: String, content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(wpCardBg())
            .border(0.5.dp, Color(0xFFF3F4F6), RoundedCornerShape(14.dp)).padding(14.dp)
    ) {
        Text(title, color = T1, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(10.dp))
        content()
    }
}

/** 勋章名：取目录里的名称；不在目录里时用编号或 code */
private fun medalDisplayName(number: Int, code: String): String =
    MedalStore.get(code)?.name?.takeIf { it.isNotBlank() } ?: if (number > 0) "勋章 $number" else code

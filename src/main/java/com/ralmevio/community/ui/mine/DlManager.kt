/*
 * Renders the download manager screen from the task list that DownloadCore publishes as state.
 * Tasks are split by their status string into an in-progress tab (running, waiting, paused) and a
 * finished tab (done, error). Each row shows size, speed or error text, plus actions that call
 * straight into DownloadCore. Deletion is staged: a row raises the choice dialog, the chosen mode
 * is stored and the task id becomes the burning id, and DownloadCore.remove runs only after the
 * burn overlay's delay. A save-path dialog and a YunX entry, gated by a stored agreement flag,
 * complete the screen.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.data.DlTask
import com.ralmevio.community.data.DownloadCore
import com.ralmevio.community.ui.common.DlDeleteDialog
import com.ralmevio.community.ui.common.YunXDisclaimerDialog
import com.ralmevio.community.ui.common.YunXJump
import com.ralmevio.community.ui.common.BurnOverlay
import com.ralmevio.community.ui.common.rememberBurnProgress
import kotlinx.coroutines.delay

// =============================================================================
//  下载管理中心
//  - 顶部：返回 + 标题 + 云析入口 + 清空
//  - 下载路径选择条
//  - 下载中 / 已完成 双 Tab
//  - 进度条 + 速度 + 状态
//  - 删除：选择删除模式后播放烧录动画，再按模式删除记录 / 文件
// =============================================================================
@Composable
fun DownloadManagerScreen(nav: NavController) {
    // The context is read once per composition and passed to every DownloadCore call, the dialogs
    // and each row.
    val ctx = LocalContext.current
    // collectAsState recomposes the screen on every new task list, so both filtered lists, the tab
    // counts and the rows are rebuilt from each emission.
    val tasks by DownloadCore.tasks.collectAsState()
    // The tab index is held with remember only, so it survives recomposition but resets to the
    // first tab when the screen is recreated.
    var tab by remember { mutableIntStateOf(0) }       // 0=下载中 1=已完成
    var showPathDlg by remember { mutableStateOf(false) }
    // A non-null value shows the delete choice dialog below; every outcome of that dialog sets it
    // back to null.
    var deleteTask by remember { mutableStateOf<DlTask?>(null) }
    // Starts empty, so the path bar shows its default-storage text until the first reloadPath call
    // fills in the label.
    var currentPath by remember { mutableStateOf("") }
    // While non-null, the burn overlay is shown and removal of this id is scheduled; choosing
    // another task overwrites it, so only one removal is pending at a time.
    var burningId by remember { mutableStateOf<String?>(null) }
    var showYunXDlg by remember { mutableStateOf(false) }
    // 记录本次删除模式，烧录完成时再真正删除
    val deleteModeState = remember { mutableStateOf<DownloadCore.DelMode?>(DownloadCore.DelMode.BOTH) }

    // Re-reads the label from DownloadCore instead of keeping a local copy, so the bar always
    // shows what DownloadCore currently reports.
    fun reloadPath() {
        currentPath = DownloadCore.currentPathLabel(ctx)
    }

    // Keyed on Unit, this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reloadPath() }

    // A task whose status is none of these five strings appears in neither tab and is left out of
    // both counts.
    val running = tasks.filter { it.status == "running" || it.status == "waiting" || it.status == "paused" }
    val finished = tasks.filter { it.status == "done" || it.status == "error" }
    // tab 0 shows the in-progress list and any other value shows the finished list.
    val shown = if (tab == 0) running else finished

    Scaffold(
        containerColor = WLBG,
        topBar = {
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(WLBG)
                    .windowInsetsPadding(WindowInsets.statusBars)
                    .height(56.dp)
                    .padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back only pops the navigation stack; downloads keep their state in DownloadCore.
                IconButton(onClick = { nav.popBackStack() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = WLT1)
                }
                Text("下载管理", Modifier.weight(1f), color = WLT1, fontSize = 17.sp, fontWeight = FontWeight.Medium)
                // ☁️ 云析 YunX 入口
                Row(
                    Modifier.clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFFF3E8FF))
                        .clickable { showYunXDlg = true }
                        .padding(horizontal = 9.dp, vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("☁", color = WLPRI, fontSize = 12.sp)
                    Spacer(Modifier.width(4.dp))
                    Text("云析 YunX", color = WLPRI2, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }
                Spacer(Modifier.width(6.dp))
                // Clear appears only when there is at least one task, and it calls clearAll at
                // once, with no confirmation dialog and no burn animation.
                if (tasks.isNotEmpty()) {
                    Text("清空", Modifier.clip(RoundedCornerShape(7.dp))
                        .clickable { DownloadCore.clearAll(ctx) }
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                        color = WLT2, fontSize = 13.sp)
                }
            }
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {

            // ── 头部工具条：Tab + 路径选择 ──
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The counts come from the same filtered lists as the rows, so a task moving from
                // running to done updates both labels in one recomposition.
                TabItem("下载中 ${running.size}", tab == 0) { tab = 0 }
                TabItem("已完成 ${finished.size}", tab == 1) { tab = 1 }
            }

            // 路径选择器
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 2.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFFF6F7F9))
                    .clickable { showPathDlg = true }
                    .padding(horizontal = 11.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Filled.Folder, null, Modifier.size(15.dp), tint = WLPRI)
                Spacer(Modifier.width(7.dp))
                Column(Modifier.weight(1f)) {
                    Text("下载路径", fontSize = 10.sp, color = Color(0xFF9CA3AF))
                    Spacer(Modifier.height(1.dp))
                    // A blank label falls back to the default-storage text, which also covers the
                    // frame before reloadPath has run.
                    Text(currentPath.ifBlank { "应用内部存储（默认）" },
                        fontSize = 11.5.sp, color = Color(0xFF3A3F45),
                        maxLines = 1)
                }
                Text("更改", fontSize = 11.5.sp, color = WLPRI)
            }

            // ── 列表 / 空态 ──
            if (shown.isEmpty()) {
                // The empty state picks its icon, colours and hint text from the current tab.
                Column(
                    Modifier.fillMaxSize().padding(bottom = 80.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Box(
                        Modifier.size(76.dp).clip(CircleShape)
                            .background(if (tab == 0) WLSOFT else Color(0xFF13221C)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(if (tab == 0) Icons.Filled.CloudDownload else Icons.Filled.CheckCircle,
                            null, Modifier.size(34.dp),
                            tint = if (tab == 0) WLPRI else WLGREEN)
                    }
                    Spacer(Modifier.height(16.dp))
                    Text(if (tab == 0) "暂无下载任务" else "暂无已完成文件",
                        fontSize = 14.sp, color = WLT2, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(7.dp))
                    Text(if (tab == 0) "在应用商店或资源页点击下载即可" else "下载完成的文件会出现在这里",
                        fontSize = 12.sp, color = WLT3)
                }
            } else {
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp)) {
                    // Rows are keyed by task id so each row keeps its identity as tasks change
                    // status or order; LazyColumn requires these keys to be unique within the
                    // shown list.
                    items(shown, key = { it.id }) { t -> DlRow(t, ctx, onAskDelete = { deleteTask = it }) }
                }
            }
        }
    }

    // ── 路径选择对话框 ──
    if (showPathDlg) {
        // The dialog's only button is cancel; tapping a path row applies it at once and closes the
        // dialog.
        AlertDialog(
            onDismissRequest = { showPathDlg = false },
            confirmButton = { TextButton(onClick = { showPathDlg = false }) { Text("取消") } },
            title = { Text("保存路径", fontWeight = FontWeight.Light) },
            text = {
                Column {
                    // Each option is destructured into a display label and a directory, and the
                    // directory's absolute path is shown under the label.
                    DownloadCore.pathOptions(ctx).forEach { (label, dir) ->
                        val sel = currentPath == label
                        // The row counts as selected only when its label equals the label string
                        // DownloadCore reported, so the highlight depends on the two texts
                        // matching exactly.
                        Row(
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                                .background(if (sel) Color(0xFFF3E8FF) else Color.Transparent)
                                .clickable {
                                    // setDownloadDir must run before reloadPath so the refreshed label
                                    // reflects the newly chosen directory.
                                    DownloadCore.setDownloadDir(ctx, dir)
                                    reloadPath()
                                    showPathDlg = false
                                }
                                .padding(horizontal = 10.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(Modifier.weight(1f)) {
                                Text(label, fontSize = 12.5.sp,
                                    fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal,
                                    color = if (sel) WLPRI else Color(0xFF3A3F45))
                                Spacer(Modifier.height(1.dp))
                                Text(dir.absolutePath, fontSize = 9.5.sp,
                                    color = Color(0xFF9CA3AF), maxLines = 1)
                            }
                            // The check mark follows the same label comparison as the highlight.
                            if (sel) Text("✓", color = WLPRI, fontSize = 14.sp)
                        }
                        Spacer(Modifier.height(4.dp))
                    }
                    Spacer(Modifier.height(6.dp))
                    Text("切换路径只影响之后下载的文件，已下载的留在原位置",
                        fontSize = 10.sp, color = Color(0xFF9CA3AF), lineHeight = 14.sp)
                }
            }
        )
    }

    // ── 删除选项对话框（三选项）──
    deleteTask?.let { dt ->
        val displayName = dt.title.ifBlank { dt.fileName }
        // All three callbacks store the mode, set the burning id and clear deleteTask together, so
        // the dialog closes and the overlay starts in the same frame while the actual removal
        // waits for the delay below.
        DlDeleteDialog(
            fileName = displayName,
            onDismiss = { deleteTask = null },
            onDeleteRecord = { deleteModeState.value = DownloadCore.DelMode.RECORD_ONLY; burningId = dt.id; deleteTask = null },
            onDeleteFile = { deleteModeState.value = DownloadCore.DelMode.FILE_ONLY; burningId = dt.id; deleteTask = null },
            onDeleteBoth = { deleteModeState.value = DownloadCore.DelMode.BOTH; burningId = dt.id; deleteTask = null }
        )
    }

    // ── ☁ 点击 YunX 入口 → 统一弹窗 ──
    if (showYunXDlg) {
        // The preferences handle is remembered only while this branch stays in composition and is
        // fetched again the next time the entry is opened.
        val sp = remember { ctx.getSharedPreferences("ralmevio_yunx", Context.MODE_PRIVATE) }
        // The flag starts from the stored value, so a user who agreed before skips the disclaimer.
        var agreed by remember { mutableStateOf(sp.getBoolean("agreed", false)) }
        // Agreeing in the dialog sets agreed to true, which switches to this branch on the next
        // recomposition, so the jump runs without a second tap.
        if (agreed) {
            LaunchedEffect(Unit) {
                // The show flag is cleared before smartOpen is called, so this branch leaves
                // composition and the effect does not run again.
                showYunXDlg = false
                YunXJump.smartOpen(ctx)
            }
        } else {
            YunXDisclaimerDialog(
                onAgree = {
                    sp.edit().putBoolean("agreed", true).apply()
                    agreed = true
                },
                onCancel = { showYunXDlg = false }
            )
        }
    }

    // ── 烧录销毁 ──
    burningId?.let { bid ->
        val prog = rememberBurnProgress(true)
        // Keyed on the burning id, so a new id cancels the pending run and starts the 640 ms wait
        // again for that id.
        LaunchedEffect(bid) {
            delay(640L)
            // 按选定的删除模式执行（记录/文件/两者）
            DownloadCore.remove(ctx, bid, deleteModeState.value ?: DownloadCore.DelMode.BOTH)
            // Clearing the id removes the overlay and this effect, and resetting the mode leaves
            // the next deletion to set its own.
            burningId = null
            deleteModeState.value = null
        }
        // The overlay is drawn after the screen content, so it sits on top for the whole burn.
        BurnOverlay(prog)
    }
}

/**
 * A pill-shaped tab whose fill, border and text weight depend on selected; indication is null, so
 * a tap shows no ripple.
 */
@Composable
private fun TabItem(text: String, selected: Boolean, onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    Box(
        Modifier.clip(RoundedCornerShape(20.dp))
            .background(if (selected) WLPRI else WLCARD)
            .border(1.dp, if (selected) WLPRI else WLBORDER, RoundedCornerShape(20.dp))
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 7.dp)
    ) {
        Text(text, color = if (selected) Color.White else WLT3,
            fontSize = 13.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
    }
}

// ── 单条下载任务 ──
// - onAskDelete 交由上层统一弹出删除选项对话框
@Composable
internal fun DlRow(t: DlTask, ctx: Context, onAskDelete: (DlTask) -> Unit = {}) {
    // Only "running" gets the highlighted card; "waiting" and "paused" rows use the plain card
    // colours.
    val isRunning = t.status == "running"
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
            .background(
                Brush.linearGradient(listOf(if (isRunning) Color(0xFF1A1230) else WLCARD, WLCARD))
            )
            .border(1.dp, if (isRunning) Color(0xFF3B2A5C) else WLBORDER, RoundedCornerShape(14.dp))
            .padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // icon
            Box(
                Modifier.size(40.dp).clip(RoundedCornerShape(11.dp))
                    .background(if (t.kind == "apk") WLSOFT else Color(0xFF13221C)),
                contentAlignment = Alignment.Center
            ) {
                // The icon depends only on whether kind equals "apk"; any other kind, including an
                // empty one, gets the document icon.
                Text(if (t.kind == "apk") "📦" else "📄", fontSize = 18.sp)
            }
            Spacer(Modifier.width(11.dp))

            Column(Modifier.weight(1f)) {
                Text(t.title, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    color = WLT1, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(3.dp))

                // 次标
                val sub = buildString {
                    // The subtitle depends on status, and "waiting" and "running" both take the
                    // else branch.
                    when (t.status) {
                        "paused" -> {
                            // A paused row shows its progress text followed by downloaded and
                            // total sizes, each formatted by fmtSize.
                            append(t.progressText)
                            append(" · ")
                            append(DownloadCore.fmtSize(t.downloadedBytes))
                            append(" / ")
                            append(DownloadCore.fmtSize(t.totalBytes))
                        }
                        "done" -> {
                            append(DownloadCore.fmtSize(t.downloadedBytes))
                            append(" · 已完成")
                        }
                        "error" -> {
                            append("失败")
                            // The error message is appended only when it is not blank, so an error
                            // with no message reads just as failed.
                            if (!t.error.isBlank()) append("：").append(t.error)
                        }
                        else -> {
                            append(DownloadCore.fmtSize(t.downloadedBytes))
                            append(" / ")
                            append(DownloadCore.fmtSize(t.totalBytes))
                            // Speed is shown only when it is above zero, so a waiting task or a
                            // stalled one shows sizes alone.
                            if (t.speed > 0) { append(" · "); append(DownloadCore.fmtSpeed(t.speed)) }
                        }
                    }
                }
                // The subtitle colour follows status: red for error, green for done and muted grey
                // for everything else.
                Text(sub, fontSize = 11.5.sp,
                    color = when (t.status) {
                        "error" -> WLRED
                        "done" -> WLGREEN
                        else -> WLT3
                    })
            }
            Spacer(Modifier.width(10.dp))

            // 操作按钮
            when (t.status) {
                "running" -> {
                    // Only running, paused, done and error have an action here, so a waiting row
                    // shows just the delete button.
                    IconAction(Icons.Filled.Pause, "暂停", WLPRI) { DownloadCore.pause(t.id) }
                }
                "paused" -> {
                    IconAction(Icons.Filled.PlayArrow, "继续", WLGREEN) {
                        // Resume goes through start with the task's url, file name, title and kind
                        // rather than through its id.
                        DownloadCore.start(ctx, t.url, t.fileName, t.title, t.kind)
                    }
                }
                "done" -> {
                    // Done rows get a text button instead of an icon, handing the whole task to
                    // openFile.
                    Text("打开", color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clip(RoundedCornerShape(9.dp))
                            .background(Brush.horizontalGradient(listOf(WLPRI, WLPRI2)))
                            .clickable { DownloadCore.openFile(ctx, t) }
                            .padding(horizontal = 13.dp, vertical = 6.dp))
                }
                "error" -> {
                    IconAction(Icons.Filled.Refresh, "重试", WLPRI) {
                        // Retry removes the failed record first, then starts a fresh download from
                        // the same fields.
                        DownloadCore.remove(ctx, t.id)
                        DownloadCore.start(ctx, t.url, t.fileName, t.title, t.kind)
                    }
                }
            }
            Spacer(Modifier.width(6.dp))
            // Delete is offered for every status and only reports the task upward; the parent
            // screen decides the mode and runs the removal.
            IconAction(Icons.Filled.DeleteOutline, "删除", WLT3) { onAskDelete(t) }
        }

        // 进度条（下载中额外显示）
        if (t.status == "running" || t.status == "paused") {
            // The progress bar is built only for running and paused tasks, so waiting tasks have
            // no bar.
            Spacer(Modifier.height(10.dp))
            BoxWithConstraints(
                Modifier.fillMaxWidth().height(5.dp).clip(CircleShape).background(WLTRACK)
            ) {
                // The filled width is the track width times progress clamped to 0..1; for example
                // 0.45 on a 300 dp track gives 135 dp, and a value of 1.3 fills the track.
                val w = maxWidth * t.progress.coerceIn(0f, 1f)
                // A paused bar is drawn in a flat grey instead of the gradient.
                val brush = if (t.status == "paused")
                    SolidColor(WLT3)
                else Brush.horizontalGradient(listOf(WLPRI, WLPRI2, Color(0xFFD946EF)))
                Box(Modifier.width(w).fillMaxHeight().clip(CircleShape).background(brush))
            }
            Spacer(Modifier.height(5.dp))
            Row(Modifier.fillMaxWidth()) {
                Text(t.progressText, fontSize = 10.5.sp, color = WLT3)
                Spacer(Modifier.weight(1f))
                // The total size is shown only when it is known to be above zero; otherwise an
                // empty string keeps the layout.
                Text(
                    if (t.totalBytes > 0) DownloadCore.fmtSize(t.totalBytes) else "",
                    fontSize = 10.5.sp, color = WLT3
                )
            }
        }
    }
}

@Composable
private fun IconAction(icon: ImageVector, desc: String, tint: Color, onClick: () -> Unit) {
    // A 32 dp circular button whose background is the tint at 10 % alpha, with the icon drawn in
    // the full tint.
    Box(
        Modifier.size(32.dp).clip(CircleShape)
            .background(tint.copy(alpha = 0.1f))
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) { Icon(icon, desc, Modifier.size(16.dp), tint = tint) }
}

// 颜色常量
private val WLPRI = Color(0xFF3CC9A4)
private val WLPRI2 = Color(0xFF7C3AED)
private val WLSOFT = Color(0xFF1E1033)
/**
 * This colour is internal rather than private, so other files in the same module can use it.
 */
internal val WLT1 = Color(0xFFF5F3FF)
private val WLT2 = Color(0xFFA78BFA)
private val WLT3 = Color(0xFF6B6478)
private val WLDIV = Color(0xFF2A1F3D)
private val WLGREEN = Color(0xFF34D399)
private val WLRED = Color(0xFFF87171)
private val WLBG = Color(0xFF0B0A10)
private val WLCARD = Color(0xFF15121F)
private val WLCARD2 = Color(0xFF1C1729)
private val WLBORDER = Color(0xFF2A1F3D)
private val WLTRACK = Color(0xFF241A38)

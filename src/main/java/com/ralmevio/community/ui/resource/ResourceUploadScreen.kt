/*
 * Builds a scrollable form screen that collects a resource's details, uploads chosen images and
 * submits everything in one request from the top-bar button. All form values live in remembered
 * Compose state inside the screen function, so every card reads and writes the same variables and
 * recomposes when they change. The category list is fetched once when the screen enters
 * composition. Images are uploaded as soon as they are picked, and only the strings returned by
 * uploadImage are kept. The derived canSubmit flag gates the submit button, and a successful
 * submit pops the screen off the back stack.
 */
package com.ralmevio.community.ui.resource

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResourceCreateIn
import com.ralmevio.community.data.safeCall
import androidx.compose.material3.Text
import kotlinx.coroutines.launch

/** 资源上传表单：填写资源信息、选择封面与截图后提交审核 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResourceUploadScreen(nav: NavController) {
    // The scope is tied to this composition, so uploads and the submit coroutine are cancelled if
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // The context is passed to uploadImage so it can read the picked content URIs.
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // The same host state is given to the Scaffold's SnackbarHost and used by both image
    // launchers, so their failure messages appear on this screen.
    val snack = remember { SnackbarHostState() }

    // 基础字段
    var name by remember { mutableStateOf("") }
    // Summary and description are trimmed only at submit time; the fields keep whatever the user
    // typed.
    var summary by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // An empty string means no category is chosen, and submission does not require one.
    var category by remember { mutableStateOf("") }
    var cover by remember { mutableStateOf("") }
    // A snapshot state list, so adding an uploaded screenshot recomposes the count label without
    // reassigning the list.
    val shots = remember { androidx.compose.runtime.mutableStateListOf<String>() }
    var link by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var pwd by remember { mutableStateOf("") }
    // Never changed on this screen, so submit always sends 0 for fileSize.
    var fileSize by remember { mutableStateOf(0L) }
    var isPaid by remember { mutableStateOf(false) }
    var price by remember { mutableStateOf("") }
    // True while a submit is in flight; canSubmit reads it to disable the button and prevent a
    // second request.
    var sub by remember { mutableStateOf(false) }

    // 分类：网络拉取，失败则保持为空
    var catOpen by remember { mutableStateOf(false) }
    // It starts empty and is only replaced on a successful fetch, so a failed fetch leaves the
    // dropdown with no items.
    var cats by remember { mutableStateOf<List<String>>(emptyList()) }
    // A Unit key runs the fetch once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        // An Err result is ignored silently, unlike the image uploads, which report failures.
        val r = safeCall { resCategoriesRequest() }
        when (r) {
            is ApiResult.Ok -> cats = r.data.items
            is ApiResult.Err -> {}
        }
    }

    // The picker returns a null uri when the user cancels, so nothing is uploaded in that case.
    val coverLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri != null) scope.launch {
            // A new successful upload replaces any earlier cover value. On Err, showSnackbar
            // suspends until the message is dismissed.
            when (val r = safeCall { uploadShot(ctx, uri) }) {
                is ApiResult.Ok -> cover = r.data
                is ApiResult.Err -> snack.showSnackbar("封面上传失败")
            }
        }
    }

    // maxItems limits one pick to six images, and addShots caps the total at six.
    val shotLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxItems = 6),
    ) { uris ->
        if (uris.isNotEmpty()) scope.launch {
            // Uploads run one after another in picked order, up to six in all; a failure shows
            // a snackbar and the loop moves on, so only successful uploads are added.
            addShots(uris, shots, snack, ctx)
        }
    }

    // derivedStateOf tracks every state it reads, so the flag updates on its own as fields change.
    // For example, a name of " a " trims to length 1 and is rejected, while "ab" passes. When
    // paid, a price of "abc" or "0" turns into 0 and fails, while "50" passes.
    val canSubmit by remember {
        derivedStateOf {
            !sub && name.trim().length >= 2 && link.isNotBlank() &&
                (!isPaid || (price.toIntOrNull() ?: 0) > 0)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("上传资源", fontSize = 15.sp, fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    TextButton(
                        enabled = canSubmit,
                        onClick = {
                            scope.launch {
                                // Setting sub before the suspending call disables the button
                                // through canSubmit while the request runs.
                                sub = true
                                // The same conversion as in canSubmit turns an unparsable price
                                // into 0, and a free resource always sends 0 whatever the price
                                // field holds.
                                val r = safeCall {
                                    // screenshots gets a toList copy, so later edits to shots do
                                    // not touch the list passed to the request.
                                    Repo.api.createResource(ResourceCreateIn(
                                        name = name.trim(),
                                        summary = summary.trim(),
                                        description = description.trim(),
                                        category = category,
                                        cover = cover,
                                        screenshots = shots.toList(),
                                        downloadUrl = link.trim(),
                                        fileSize = fileSize,
                                        isPaid = isPaid,
                                        price = if (isPaid) price.toIntOrNull() ?: 0 else 0,
                                    ))
                                }
                                // This runs on both outcomes, so the button becomes enabled again
                                // after an Err and the user can retry with the form still filled
                                // in.
                                sub = false
                                // Only an Ok result leaves the screen. An Err keeps the user on
                                // the form.
                                if (r is ApiResult.Ok) nav.popBackStack()
                            }
                        },
                    ) {
                        Text("提交", fontSize = 14.sp)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { pv ->
        Column(
            Modifier
                .padding(pv)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 10.dp, vertical = 8.dp),
        ) {
            // Each FormCard groups related fields on a rounded surface, and fixed-height Spacers
            // separate the cards.
            FormCard {
                Text("资源名称", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(5.dp))
                TextField(
                    value = name,
                    onValueChange = { name = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("请输入资源名称", fontSize = 12.sp) },
                    shape = RoundedCornerShape(6.dp),
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(Modifier.height(8.dp))
            FormCard {
                Text("资源分类", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(6.dp))
                // A local copy gives the label text and its colour the same value in one
                // composition.
                val curCat = category
                // The Box holds both the trigger row and the DropdownMenu, so the menu is placed
                // relative to this row.
                Box {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(6.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant)
                            .padding(horizontal = 11.dp, vertical = 9.dp)
                            .clickable { catOpen = true },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        // A blank category shows the prompt in the muted colour. A chosen one
                        // shows its name in the normal text colour.
                        Text(
                            if (curCat.isNotBlank()) curCat else "请选择资源分类",
                            Modifier.weight(1f),
                            fontSize = 12.sp,
                            color = if (curCat.isNotBlank()) MaterialTheme.colorScheme.onSurface
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Text("选择 ›", fontSize = 12.sp, color = MaterialTheme.colorScheme.primary)
                    }
                    // Choosing an item closes the menu and stores the category string exactly as
                    // the fetched list gives it.
                    DropdownMenu(expanded = catOpen, onDismissRequest = { catOpen = false }) {
                        for (c in cats) {
                            DropdownMenuItem(
                                text = { Text(c, fontSize = 12.sp) },
                                onClick = { catOpen = false; category = c },
                            )
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                    TypeChip("软件应用", selected = true) {}
                }
                Spacer(Modifier.height(8.dp))
                Text("一句话简介", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(5.dp))
                TextField(
                    value = summary,
                    onValueChange = { summary = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("请输入简短描述", fontSize = 12.sp) },
                    shape = RoundedCornerShape(6.dp),
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(Modifier.height(8.dp))
            FormCard {
                Text("详细说明", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(5.dp))
                TextField(
                    value = description,
                    onValueChange = { description = it },
                    modifier = Modifier.fillMaxWidth().height(80.dp),
                    placeholder = { Text("详细介绍资源内容、使用方法、注意事项等", fontSize = 12.sp) },
                    shape = RoundedCornerShape(6.dp),
                    minLines = 3,
                    maxLines = 5,
                    textStyle = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(Modifier.height(8.dp))
            // This card holds two picker buttons and status lines that show whether a cover and
            // screenshots have been uploaded.
            FormCard {
                Text("资源截图", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                    Row(
                        Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .border(width = 1.dp, color = MaterialTheme.colorScheme.outline, shape = RoundedCornerShape(6.dp))
                            .clickable {
                                // ImageOnly limits the picker to images, and the result goes to
                                // coverLauncher's upload callback.
                                coverLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                            }
                            .padding(horizontal = 15.dp, vertical = 11.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        Text("选择封面", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurface)
                    }
                    Spacer(Modifier.width(8.dp))
                    Row(
                        Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .border(width = 1.dp, color = MaterialTheme.colorScheme.outline, shape = RoundedCornerShape(6.dp))
                            .clickable {
                                // This starts the multiple-image picker with the same image-only
                                // filter. The six-item limit comes from the launcher's contract,
                                // not from this request.
                                shotLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                            }
                            .padding(horizontal = 15.dp, vertical = 11.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        Text("添加截图", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurface)
                    }
                }
                // Only the presence of an uploaded cover is shown, not the image itself.
                if (cover.isNotBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text("已选封面 ✅", fontSize = 11.sp, color = MaterialTheme.colorScheme.primary)
                }
                if (shots.isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    // The count grows only after each upload succeeds, so it can lag behind the
                    // picker while uploads are still running.
                    Text("已选截图 ${shots.size} 张", fontSize = 11.sp, color = MaterialTheme.colorScheme.primary)
                }
            }
            Spacer(Modifier.height(8.dp))
            FormCard {
                Text("资源直链", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(6.dp))
                // The link must be non-blank to submit, and it is trimmed before sending. Its
                // format is not checked here.
                TextField(
                    value = link,
                    onValueChange = { link = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("请粘贴文件直链 URL", fontSize = 12.sp) },
                    shape = RoundedCornerShape(6.dp),
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "支持百度网盘、夸克网盘、腾讯微云、阿里云盘等任意直链地址",
                    fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.height(8.dp))
            FormCard {
                Text(
                    "资源权限 *",
                    fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                    // Paid and free are mutually exclusive through the single isPaid flag, and
                    // each chip is highlighted from it.
                    TypeChip("付费下载", isPaid) { isPaid = true }
                    // Choosing free sets price to "0". If the user switches back to paid, the
                    // field shows "0", and canSubmit stays false until a positive number is
                    // entered.
                    TypeChip("免费下载", !isPaid) { isPaid = false; price = "0" }
                    TypeChip("VIP 下载", false) {}
                }
                Spacer(Modifier.height(2.dp))
                Text(
                    "如果调整为免费, 该资源审核通过后将自动支持免费下载",
                    fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The price field is shown only for paid resources, which matches canSubmit
                // needing a positive price only in that case.
                if (isPaid) {
                    Text("金币数量", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(Modifier.height(5.dp))
                    TextField(
                        value = price,
                        onValueChange = { price = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("1-10000", fontSize = 12.sp) },
                        leadingIcon = { Text("🪙 ", fontSize = 13.sp) },
                        shape = RoundedCornerShape(6.dp),
                        singleLine = true,
                        textStyle = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            Text(
                "提交后进入人工审核，通过后所有人可见",
                Modifier.padding(horizontal = 4.dp),
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(30.dp))
        }
    }
}

/* ================= helpers ================= */
@Composable
private fun FormCard(content: @Composable ColumnScope.() -> Unit) {
    // Clipping comes before the background so the fill gets rounded corners. Padding comes last,
    // so it insets the content inside the coloured area.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(13.dp),
        content = content,
    )
}

/**
 * Draws a pill-shaped label whose colours and weight show whether it is selected. Tapping it calls
 * onClick, and the caller decides what selection means.
 */
@Composable
private fun TypeChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // Selected chips use the primary fill with white text. Others use the muted surface-variant
    // colours.
    val bg = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
    val tc = if (selected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
    // RoundedCornerShape(50) is a 50 percent corner, which gives a pill shape. clickable comes
    // after clip so the ripple follows the rounded outline, and padding comes after clickable so
    // the padded area also responds to taps.
    Box(
        Modifier
            .clip(androidx.compose.foundation.shape.RoundedCornerShape(50))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = 13.dp, vertical = 6.dp),
    ) {
        Text(
            text = label,
            fontSize = 12.sp,
            color = tc,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

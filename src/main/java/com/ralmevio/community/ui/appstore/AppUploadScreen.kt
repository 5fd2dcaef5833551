/*
 * Collects the fields of a new app listing, has helpers upload its icon, screenshots and
 * optionally an APK, and submits the form for review with api.createApp. All form values live in
 * remembered Compose state inside AppUploadScreen. Values the upload helpers must write are kept
 * as explicit MutableState holders so they can be passed to them; the rest use property
 * delegation. A one-time vipMe call decides whether direct upload is enabled. Submission builds an
 * AppCreateIn from the current state, shows the server's message on error and leaves the screen on
 * success, and Field supplies every text input.
 */
package com.ralmevio.community.ui.appstore

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.Button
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.AppCreateIn
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.launch

/**
 * 应用上架表单。
 * 图标/截图：选图后上传，得到图片地址。
 * APK：大会员可选「直传」并显示上传进度；否则「外链」填写下载地址。
 */
@Composable
fun AppUploadScreen(nav: NavController) {
    // The same api instance serves the VIP check, the submit call and each upload helper.
    val api = Repo.api
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    // ctx is handed to every upload helper along with the picked uri.
    val ctx = RalmevioApp.context

    // Plain delegated states, each written only by its own Field's onChange and read when the
    // payload is built.
    var name by remember { mutableStateOf("") }
    var packageName by remember { mutableStateOf("") }
    var version by remember { mutableStateOf("") }
    var summary by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("") }
    // iconUrlState and the delegated iconUrl name one state object. The helper writes through the
    // holder, and the icon row reads iconUrl, so a write there recomposes the preview.
    val iconUrlState = remember { mutableStateOf("") }
    var iconUrl by iconUrlState
    // The list is replaced, never mutated, both when the close badge filters it and when it is
    // passed to the helper as shotsState, so each change is a new value that triggers
    // recomposition.
    val shotsState = remember { mutableStateOf(listOf<String>()) }
    var screenshots by shotsState

    // The mode is compared as a literal string. The radio buttons and the form branch test both
    // values, but the payload only tests for "external", so any other value is sent as direct.
    var uploadType by remember { mutableStateOf("external") } // external | direct
    var downloadUrl by remember { mutableStateOf("") }
    val apkUrlState = remember { mutableStateOf("") }
    var apkUrl by apkUrlState
    // Progress starts at 0f and the stage text at an empty string, which keeps the progress block
    // hidden until the helper writes one of them.
    val progressState = remember { mutableStateOf(0f) }
    var uploadProgress by progressState
    val stageState = remember { mutableStateOf("") }
    var uploadStage by stageState
    // directSize is in bytes; it feeds the "已上传" label and is sent as apkSize in direct mode.
    val sizeState = remember { mutableStateOf(0L) }
    var directSize by sizeState

    // isVip stays false until vipMe answers, so the direct option starts disabled and stays
    // disabled if that call fails.
    var isVip by remember { mutableStateOf(false) }
    val submittingState = remember { mutableStateOf(false) }
    // One flag guards both the APK picker and the submit button, and its text switches to "提交中…".
    var submitting by submittingState

    // The Unit key runs the check once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        val res = safeCall { api.vipMe() }
        if (res is ApiResult.Ok) isVip = res.data.isVip
    }

    fun pickAndUpload(isIcon: Boolean, onUrl: (String) -> Unit) {
    }

    // 图标选择
    val iconLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // On failure the previous icon is kept rather than cleared.
        scope.launch { pickAndUploadIcon(ctx, uri, snack, api, iconUrlState) }
    }
    val shotLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Each successful pick adds one entry to the end of the list.
        scope.launch { pickAndUploadShot(ctx, uri, snack, api, shotsState) }
    }
    val apkLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            // submitting is held true for the whole upload. That disables both the APK picker
            // and the submit button, so a half-uploaded file is never submitted.
            pickAndUploadApk(ctx, uri, snack, submittingState, progressState, stageState, api, apkUrlState, sizeState)
        }
    }

    // The Scaffold's padding p is applied before the background and scroll, so the form starts
    // below the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("应用上架", color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        // A null content description marks the back arrow as decorative.
                        Icon(Icons.Filled.ArrowBack, null, tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White)
            )
        },
        snackbarHost = { SnackbarHost(snack) }
    ) { p ->
        Column(
            modifier = Modifier
                .padding(p)
                .fillMaxSize()
                .background(Color(0xFFF5F6FA))
                .verticalScroll(rememberScrollState())
                .padding(14.dp)
        ) {
            Field("应用名称 *", name, onChange = { name = it })
            Field("包名（可选）", packageName, onChange = { packageName = it })
            Field("版本号（如 1.0.0）", version, onChange = { version = it })
            Field("分类（如 工具/游戏）", category, onChange = { category = it })
            Field("一句话简介", summary, onChange = { summary = it })
            // Passing maxLines = 5 turns off singleLine in Field, so the description can wrap to
            // up to five lines.
            Field("详细描述", description, maxLines = 5, onChange = { description = it })

            Spacer(Modifier.height(8.dp))
            Text("应用图标", fontWeight = FontWeight.Medium, fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The preview appears only once iconUrl is non-blank; the stored value goes
                // through ApiClient.absUrl before loading.
                if (iconUrl.isNotBlank()) {
                    AsyncImage(
                        ApiClient.absUrl(iconUrl),
                        null,
                        modifier = Modifier
                            .size(64.dp)
                            .clip(RoundedCornerShape(14.dp)),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(Modifier.width(12.dp))
                }
                OutlinedButton(onClick = { iconLauncher.launch(androidx.activity.result.PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }) {
                    // The label reads "重选图标" once an icon URL is set, and "上传图标" before that.
                    Icon(Icons.Filled.Add, null, Modifier.size(16.dp)); Spacer(Modifier.width(6.dp)); Text(if (iconUrl.isNotBlank()) "重选图标" else "上传图标")
                }
            }

            Spacer(Modifier.height(14.dp))
            Text("应用截图（可多张）", fontWeight = FontWeight.Medium, fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.Top) {
                // Each entry gets a cropped 72 dp thumbnail with a close badge overlaid on its
                // top-right corner.
                screenshots.forEach { s ->
                    Box {
                        AsyncImage(
                            ApiClient.absUrl(s), null,
                            modifier = Modifier
                                .padding(end = 8.dp)
                                .size(72.dp)
                                .clip(RoundedCornerShape(10.dp)),
                            contentScale = ContentScale.Crop
                        )
                        // Removal is by value: filter drops every entry equal to s, so two
                        // identical URLs disappear together.
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(2.dp)
                                .size(18.dp)
                                .clip(RoundedCornerShape(50))
                                .background(Color.Black.copy(alpha = 0.5f))
                                .clickable { screenshots = screenshots.filter { it != s } },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(Icons.Filled.Close, null, Modifier.size(12.dp), tint = Color.White)
                        }
                    }
                }
                // The add tile is always drawn after the thumbnails; nothing here caps how many
                // screenshots are added.
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFFEAF0FF))
                        .clickable { shotLauncher.launch(androidx.activity.result.PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.Add, "添加", tint = BrandBlue)
                }
            }

            Spacer(Modifier.height(16.dp))
            Text("下载方式", fontWeight = FontWeight.Medium, fontSize = 13.sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = uploadType == "external", onClick = { uploadType = "external" })
                Text("外链上传", fontSize = 14.sp)
                Spacer(Modifier.width(10.dp))
                // enabled = isVip keeps non-VIP users from choosing direct, and the label is
                // greyed with a "需大会员" hint to match.
                RadioButton(selected = uploadType == "direct", onClick = { uploadType = "direct" }, enabled = isVip)
                Text("直传服务器", color = if (isVip) Color.Unspecified else Color(0xFF9AA3B5), fontSize = 14.sp)
                if (!isVip) Text("（需大会员）", color = Color(0xFFFF9800), fontSize = 11.sp)
            }

            // Only the field for the current mode is shown, but the other mode's value stays in
            // state and is dropped at submit time.
            if (uploadType == "external") {
                Field("外链下载地址 *", downloadUrl, onChange = { downloadUrl = it })
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The APK MIME type limits GetContent to package files; the button is disabled
                    // while submitting is true.
                    OutlinedButton(onClick = {
                        apkLauncher.launch("application/vnd.android.package-archive")
                    }, enabled = !submitting) {
                        Icon(Icons.Filled.Add, null, Modifier.size(16.dp)); Spacer(Modifier.width(6.dp)); Text(if (apkUrl.isBlank()) "选择 APK 文件" else "重新选择 APK")
                    }
                    Spacer(Modifier.width(10.dp))
                    // The size shows mebibytes to two decimals, so 5,767,168 bytes gives 5.50 MB.
                    if (apkUrl.isNotBlank()) Text("已上传 ${"%.2f".format(directSize / 1024.0 / 1024.0)} MB", color = BrandBlue, fontSize = 12.sp)
                }
                // The block shows as soon as either progress or stage text has been written.
                if (uploadProgress > 0f || uploadStage.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))
                    // Progress is a fraction from 0 to 1, so 0.42f fills 42% of the bar.
                    LinearProgressIndicator(progress = { uploadProgress }, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(4.dp))
                    Text(uploadStage, color = Color(0xFF6B7A99), fontSize = 12.sp)
                }
            }

            Spacer(Modifier.height(22.dp))
            // The name is trimmed for this check, so a name of only spaces keeps the button
            // disabled, e.g. "  " trims to "".
            val canSubmit = !submitting && name.trim().isNotEmpty()
            // Fields of the inactive mode are blanked in the payload: in external mode with an APK
            // already uploaded, apkUrl is sent as "" and apkSize as 0, and in direct mode extLink
            // is sent as "" even if a link was typed.
            Button(
                onClick = {
                    // submitting is set before the launch, so a second tap cannot submit twice.
                    if (submitting) return@Button
                    submitting = true
                    scope.launch {
                        // The external link goes to ext_link, the uploaded APK to apk_url.
                        val payload = AppCreateIn(
                            name = name.trim(), packageName = packageName, version = version,
                            summary = summary, description = description, icon = iconUrl,
                            screenshots = screenshots, category = category, uploadType = uploadType,
                            extLink = if (uploadType == "external") downloadUrl else "",
                            apkUrl = if (uploadType == "external") "" else apkUrl,
                            apkSize = if (uploadType == "external") 0L else directSize,
                        )
                        // A success shows the snackbar and then pops the screen; an error keeps
                        // the form as it is so the user can retry.
                        val res = safeCall { api.createApp(payload) }
                        if (res is ApiResult.Ok) {
                            snack.showSnackbar("已提交审核，等待管理员处理～")
                            nav.popBackStack()
                        } else if (res is ApiResult.Err) snack.showSnackbar(res.message)
                        // Resetting after either outcome re-enables the button, so the form can be
                        // resubmitted after an error.
                        submitting = false
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = canSubmit,
                colors = ButtonDefaults.buttonColors(containerColor = BrandBlue)
            ) { Text(if (submitting) "提交中…" else "提交审核") }
            Spacer(Modifier.height(40.dp))
        }
    }
}

/**
 * Field ties singleLine to maxLines == 1 and fills the width with 5 dp of vertical spacing between
 * inputs.
 */
@Composable
private fun Field(label: String, value: String, maxLines: Int = 1, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp),
        label = { Text(label) },
        singleLine = maxLines == 1,
        maxLines = maxLines
    )
}

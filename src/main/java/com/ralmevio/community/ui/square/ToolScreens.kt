/*
 * Builds the Compose screens for uploading a tool and for viewing a tool's page. The upload screen
 * keeps its form fields, cover and submitting flag as remembered state. It passes these states to
 * the ToolUpload* helpers, which read and set them. The web screen fetches the tool by id once per
 * id, then shows a WebView for its URL with a progress bar fed by shared progress state. Its
 * top-bar actions read the loaded tool to share or open it.
 */
package com.ralmevio.community.ui.square

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ToolOut
import kotlinx.coroutines.launch

// 工具上传页（路由 tools_manage）与工具网页（路由 tool_use/{id}），由 ToolUpload* / ToolWeb* 片段拼成。

/** 表单输入框：标题（必填带 *）、占位、可选计数与键盘类型。 */
@Composable
internal fun ToolField(
    label: String, value: String, onChange: (String) -> Unit, placeholder: String, required: Boolean,
    singleLine: Boolean = true, minH: Dp = 0.dp, counter: String? = null, keyboard: KeyboardType = KeyboardType.Text,
) {
    // The label row sits above the field, so the label and its required mark line up with the
    // field's left edge.
    Column(Modifier.fillMaxWidth()) {
        Row {
            // The label takes all free width, which pushes the red asterisk to the right end of
            // the row.
            Text(label, fontSize = 13.sp, color = Color(0xFF3C4660), modifier = Modifier.weight(1f))
            if (required) Text("*", color = Color(0xFFEF4444))
        }
        Spacer(Modifier.height(6.dp))
        // supportingText is null when counter is null, so fields without a counter reserve no
        // space under the box.
        OutlinedTextField(
            value = value, onValueChange = onChange, singleLine = singleLine,
            placeholder = { Text(placeholder) }, modifier = Modifier.fillMaxWidth().heightIn(min = minH),
            keyboardOptions = KeyboardOptions(keyboardType = keyboard),
            supportingText = counter?.let { { Text(it) } }
        )
    }
}

/** 上传工具：封面、名称（≤30）、简介（≤100）、网址；提交后等待审核。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ToolUploadScreen(nav: NavController) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Each field value lives in its own MutableState so the helper composables and the click
    // handler can read and write it directly.
    val name = remember { mutableStateOf("") }
    val intro = remember { mutableStateOf("") }
    val url = remember { mutableStateOf("") }
    val cover = remember { mutableStateOf("") }
    val submitting = remember { mutableStateOf(false) }
    // A null uri means the picker was closed without a choice, and then nothing changes. Otherwise
    // ToolUploadPicker is given the cover state and the snackbar, and its result is invoked inside
    // the screen's coroutine scope.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { ToolUploadPicker(ctx, uri, snackbar, cover)() }
    }
    Scaffold(
        topBar = { TopAppBar(title = { Text("上传工具") }, navigationIcon = { ToolUploadNavIcon(nav)() }) },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            // 封面：点击从相册选图并上传
            Box(
                Modifier.size(88.dp).clip(RoundedCornerShape(16.dp)).background(Color(0xFFEEF1F6))
                    .clickable { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                contentAlignment = Alignment.Center
            ) {
                // A blank cover shows the placeholder icon. Any other value is resolved through
                // ApiClient.absUrl and crop-filled into the 88 dp square.
                if (cover.value.isBlank()) Icon(Icons.Filled.AddPhotoAlternate, "封面", tint = Color(0xFF9A9FB0))
                else AsyncImage(ApiClient.absUrl(cover.value), "封面", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            Spacer(Modifier.height(14.dp))
            ToolUploadNameIntroContent(name, intro)
            Spacer(Modifier.height(14.dp))
            ToolUploadUrlContent(url)
            Spacer(Modifier.height(20.dp))
            // The button is enabled only while submitting is false. The same submitting state is
            // handed to ToolUploadClick and to the label.
            Button(
                onClick = ToolUploadClick(scope, name, snackbar, url, submitting, nav, cover, intro),
                enabled = !submitting.value, modifier = Modifier.fillMaxWidth()
            ) { ToolUploadButtonLabel(submitting) }
        }
    }
}

/** 工具网页：顶栏名称、分享、外部打开；WebView 载入工具网址并显示进度。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ToolWebScreen(nav: NavController, toolId: Int) {
    val ctx = LocalContext.current
    // tool stays null until the detail call succeeds, and no WebView is built before then.
    val tool = remember { mutableStateOf<ToolOut?>(null) }
    // Page load progress from 0 to 100. At 100 the progress bar is removed.
    val progress = remember { mutableStateOf(0) }
    // Holds the WebView built by the factory so code outside the factory can reach it.
    val webRef = remember { mutableStateOf<WebView?>(null) }
    val snackbar = remember { SnackbarHostState() }
    // Keyed on toolId, so the detail is fetched again only when the id changes, not on
    // recomposition.
    LaunchedEffect(toolId) {
        // On failure, progress is forced to 100 to hide the bar, because no WebView will ever
        // report progress.
        runCatching { ToolWebDetailCall(toolId)() }.onSuccess { tool.value = it }
            .onFailure { progress.value = 100; snackbar.showSnackbar("加载失败，请稍后重试") }
    }
    Scaffold(
        snackbarHost = { SnackbarHost(snackbar) },
        topBar = {
            TopAppBar(
                title = { ToolWebTitle(tool) },
                navigationIcon = { ToolWebBackButton(nav) },
                actions = {
                    ToolWebShareButton(tool, ctx)
                    with(ToolWebNavIcon(tool, ctx)) { invoke() }
                }
            )
        }
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            // The bar is shown only below 100, with ToolWebProgressFraction turning the percent
            // state into the value the indicator takes.
            if (progress.value < 100) LinearProgressIndicator(progress = ToolWebProgressFraction(progress), modifier = Modifier.fillMaxWidth())
            // The factory gets the URL together with the progress and webRef states, so the
            // WebView it builds can update both.
            tool.value?.let { t -> AndroidView(factory = ToolWebViewFactory(t.url, progress, webRef), modifier = Modifier.fillMaxSize()) }
        }
    }
}

/** 返回：弹出当前页。 */
internal fun toolWebBackAction(nav: NavController): () -> Unit = { nav.popBackStack() }

/**
 * The back arrow, with content description "返回" for accessibility.
 */
@Composable
internal fun ToolWebBackIcon() = Icon(Icons.Filled.ArrowBack, "返回")

/** 分享工具：名称 + 网址，交给系统分享面板。 */
internal fun toolWebShareAction(tool: MutableState<ToolOut?>, ctx: Context): () -> Unit = {
    tool.value?.let { t ->
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "${t.name} ${t.url}")
        // The shared text is the name and URL joined by one space. runCatching drops any error
        // from starting the chooser, and FLAG_ACTIVITY_NEW_TASK lets it start from a context that
        // is not an Activity.
        runCatching { ctx.startActivity(Intent.createChooser(send, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }
}

/**
 * The share icon used in the top-bar actions.
 */
@Composable
internal fun ToolWebShareIcon() = Icon(Icons.Filled.Share, "分享")

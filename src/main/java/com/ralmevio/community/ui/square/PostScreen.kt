/*
 * Builds the post-composing screen: title and body fields, image and video pickers, thumbnails of
 * uploaded attachments and a publish button in the top bar. Picked media go through
 * viewModelScopeUpload, which raises a pending counter, uploads each URI through the view model
 * and appends each returned address to the screen's image or video list. Those counters and lists
 * together drive whether the pick buttons, the publish button and the progress row are active.
 * Publishing hands title, body, both address lists and the channel to the view model, and its
 * onDone callback flags the previous back-stack entry for refresh and pops back; the destination
 * name comes from channelTitle.
 */
package com.ralmevio.community.ui.square

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.clickableNoRipple
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.launch

/**
 * 发帖：标题 + 正文 + 图片/视频附件。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostScreen(nav: NavController, channelId: Int = 0) {
    // The view model comes from the nearest view-model store owner, so it outlives recomposition;
    // ui reads its StateFlow as Compose state, and each new value recomposes the screen.
    val model: PostViewModel = viewModel()
    val ui by model.ui.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val ctx = LocalContext.current

    // Form text, addresses and counters live only in remember, so they belong to this composition
    // and are separate from the view model's own state.
    var title by remember { mutableStateOf("") }
    var text by remember { mutableStateOf("") }
    // These lists hold server addresses returned by upload, not local URIs; they are what submit
    // receives and what MediaThumb renders.
    val imageUrls = remember { mutableStateListOf<String>() }
    val videoUrls = remember { mutableStateListOf<String>() }
    // Count uploads started but not yet ended; viewModelScopeUpload adds the batch size up front
    // and subtracts one per URI as each attempt finishes.
    val pendingImages = remember { mutableStateOf(0) }
    val pendingVideos = remember { mutableStateOf(0) }
    // True while any picked image or video is still uploading.
    val uploading = remember { derivedStateOf { pendingImages.value + pendingVideos.value > 0 } }

    // Keyed on the toast text, so each new non-null message shows once; consumeToast runs only
    // after showSnackbar returns, which happens when the snackbar is dismissed or times out.
    LaunchedEffect(ui.toast) {
        ui.toast?.let {
            snackbar.showSnackbar(it)
            model.consumeToast()
        }
    }

    // 图片选择（多张）
    val imgPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(model.maxImages)
    ) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        // The take() caps what is uploaded to the slots still free, e.g. maxImages 5 with 3
        // attached or still uploading keeps only the first 2 picked URIs; the picker's own limit
        // counts only the current pick, not images already attached.
        viewModelScopeUpload(ctx, model, uris.take((model.maxImages - imageUrls.size - pendingImages.value).coerceAtLeast(0)), false, imageUrls, pendingImages)
    }

    // 视频选择（单个）
    val vidPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Only one video per pick; the video button is disabled once attached and uploading
        // videos reach maxVideos, which keeps the count within range.
        viewModelScopeUpload(ctx, model, listOf(uri), true, videoUrls, pendingVideos)
    }

    // Publish is enabled only when title or body has non-blank text, no submit is running and no
    // upload is pending, so the address lists passed to submit are complete; e.g. a blank title,
    // body "hi" and one image still uploading keeps it disabled until that upload ends. On success
    // the needRefresh flag is written into the previous entry's savedStateHandle before popping,
    // so that screen can read it when it resumes.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(channelTitle(channelId), fontSize = 17.sp, color = Color.White)
                },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        // Back pops without submitting, so nothing typed or uploaded is sent.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White)
                    }
                },
                actions = {
                    val posting = ui.submitting
                    Button(
                        onClick = {
                            model.submit(
                                title = title,
                                content = text,
                                images = imageUrls,
                                videos = videoUrls,
                                channelId = channelId,
                                onDone = {
                                    nav.previousBackStackEntry?.savedStateHandle?.set("needRefresh", true)
                                    nav.popBackStack()
                                },
                            )
                        },
                        enabled = (title.isNotBlank() || text.isNotBlank()) && !posting && !uploading.value,
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFA5555)),
                    ) { Text("发布到【${channelTitle(channelId)}】", color = Color.White) }
                    Spacer(Modifier.width(2.dp))
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        Column(
            modifier = Modifier.padding(pad).fillMaxSize().background(Color.White).verticalScroll(rememberScrollState()),
        ) {
            // Single-line title; both fields make focused and unfocused borders transparent so no
            // outline is drawn.
            OutlinedTextField(
                value = title, onValueChange = { title = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                textStyle = androidx.compose.ui.text.TextStyle(fontSize = 19.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold),
                placeholder = { Text("标题") },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Color.Transparent, unfocusedBorderColor = Color.Transparent),
            )

            // The body keeps at least 200dp and can grow past it, since the surrounding column
            // scrolls vertically.
            OutlinedTextField(
                value = text, onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 200.dp).padding(12.dp),
                textStyle = androidx.compose.ui.text.TextStyle(fontSize = 16.sp),
                placeholder = { Text("正文") },
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Color.Transparent, unfocusedBorderColor = Color.Transparent),
            )

            // 附件预览
            if (imageUrls.isNotEmpty() || videoUrls.isNotEmpty()) {
                // Images come first, then videos, each in the order their uploads completed; no
                // keys are given, so rows are identified by position. Removing a thumbnail drops
                // the first equal address from its list, which re-enables the matching pick button
                // if it had reached its limit.
                LazyRow(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(imageUrls) { url ->
                        MediaThumb(url = url, isVideo = false, onRemove = { imageUrls.remove(url) })
                    }
                    items(videoUrls) { url ->
                        MediaThumb(url = url, isVideo = true, onRemove = { videoUrls.remove(url) })
                    }
                }
            }

            Spacer(Modifier.height(16.dp))
            HorizontalDivider(color = Color(0xFFEEF1F6))

            // 底部发图/发视频按钮行
            Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // The label counts only finished attachments while enabled also counts pending
                // ones; e.g. maxImages 3 with 2 attached and 1 uploading shows 2/3 yet is
                // disabled.
                MediaButton(
                    icon = Icons.Filled.Image,
                    label = "图片 ${imageUrls.size}/${model.maxImages}",
                    enabled = imageUrls.size + pendingImages.value < model.maxImages,
                    onClick = {
                        imgPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    },
                )
                Spacer(Modifier.width(20.dp))
                // A maxVideos of zero switches to the member label and disables the button; the
                // check inside onClick repeats that condition before launching the picker.
                MediaButton(
                    icon = Icons.Filled.Videocam,
                    label = if (model.maxVideos == 0) "视频（会员）" else "视频 ${videoUrls.size}/${model.maxVideos}",
                    enabled = model.maxVideos > 0 && videoUrls.size + pendingVideos.value < model.maxVideos,
                    onClick = {
                        if (model.maxVideos > 0) {
                            vidPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
                        }
                    },
                )
            }

            // 上传中 loading
            if (uploading.value || ui.submitting) {
                // Shown while uploads are pending or a submit runs; when both hold, the publishing
                // text wins over the uploading text.
                Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(10.dp))
                    Text(if (ui.submitting) "发布中…" else "上传中…", fontSize = 13.sp, color = Color(0xFF6B7A99))
                }
            }

            // 会员提示
            Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.TopStart) {
                // The hint text depends only on ui.isVip and is fixed, while the buttons and
                // picker take their limits from model.maxImages and model.maxVideos.
                Text(
                    if (ui.isVip) "大会员：最多 5 张图片 + 2 个视频" else "普通用户：最多 3 张图片（开通大会员可发 5 图 + 2 视频）",
                    fontSize = 12.sp, color = Color(0xFF9AA3B5),
                )
            }

            // Static notice shown regardless of user or attachment state.
            Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), contentAlignment = Alignment.TopStart) {
                Text("发布后需管理员审核，通过后展示", fontSize = 12.sp, color = Color(0xFFFF9800))
            }
            Spacer(Modifier.height(40.dp))
        }
    }
}

/**
 * Draws an icon above a label as one column; when disabled the click modifier is left off
 * entirely, so taps do nothing, and icon and text both switch to the grey tint.
 */
@Composable
private fun MediaButton(icon: ImageVector, label: String, enabled: Boolean, onClick: () -> Unit) {
    Column(
        modifier = Modifier.then(if (enabled) Modifier.clickableNoRipple(onClick) else Modifier),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, null, modifier = Modifier.size(26.dp), tint = if (enabled) BrandBlue else Color(0xFFCBD2DE))
        Spacer(Modifier.height(3.dp))
        Text(label, fontSize = 11.sp, color = if (enabled) Color(0xFF6B7A99) else Color(0xFFCBD2DE))
    }
}

/**
 * Shows a 90dp rounded square: a video gets a black tile with a play icon and no frame preview,
 * while an image is loaded with Coil from ApiClient.absUrl(url) and cropped to fill the square.
 * The close button overlays the top-right corner and only invokes the onRemove lambda it was
 * given.
 */
@Composable
internal fun MediaThumb(url: String, isVideo: Boolean, onRemove: () -> Unit) {
    Box(modifier = Modifier.size(90.dp)) {
        if (isVideo) {
            Box(
                modifier = Modifier.size(90.dp).clip(RoundedCornerShape(8.dp)).background(Color.Black),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.PlayArrow, null, tint = Color.White) }
        } else {
            AsyncImage(
                model = ApiClient.absUrl(url), contentDescription = null,
                modifier = Modifier.size(90.dp).clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop,
            )
        }
        IconButton(onClick = onRemove, modifier = Modifier.align(Alignment.TopEnd)) {
            Icon(Icons.Filled.Close, null, tint = Color.White)
        }
    }
}

// 逐个上传，成功的地址追加到 target
private fun viewModelScopeUpload(
    ctx: Context,
    vm: PostViewModel,
    uris: List<Uri>,
    isVideo: Boolean,
    target: MutableList<String>,
    pending: MutableState<Int>,
) {
    // Uploads run in the view model's scope, so they are cancelled when the view model is cleared.
    pending.value += uris.size
    // URIs upload one after another in pick order, and a null address adds nothing to target.
    // Raising pending before launch disables the buttons as soon as the pick returns, and finally
    // lowers it for the current item even when that item's upload throws; e.g. 3 successful URIs
    // raise pending by 3 at once, then lower it by 1 after each.
    vm.viewModelScope.launch {
        for (uri in uris) {
            try {
                val url = vm.upload(uri, isVideo)
                if (url != null) target.add(url)
            } finally {
                pending.value--
            }
        }
    }
}

/** 顶栏与发布按钮里的去处：频道名（channelId > 0 时向服务器取），否则“广场”。 */
@Composable
private fun channelTitle(channelId: Int): String {
    // remember keyed on channelId resets to the placeholder whenever the channel changes: a
    // positive id starts with the generic channel word, zero or below with the square name.
    var name by remember(channelId) { mutableStateOf(if (channelId > 0) "频道" else "广场") }
    LaunchedEffect(channelId) {
        // Only an ApiResult.Ok replaces the name; any other result, or a channelId of zero or
        // below, leaves the placeholder in place.
        if (channelId > 0) (safeCall { Repo.api.channelDetail(channelId) } as? ApiResult.Ok)?.let { name = it.data.name }
    }
    return name
}

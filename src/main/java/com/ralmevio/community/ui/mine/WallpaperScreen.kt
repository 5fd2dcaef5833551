/*
 * Lets the user choose a local background image for their own profile, preview it with a black
 * dimming layer, tune that dimming, and remove it. Stored data lives behind Wallpaper, keyed by
 * the current uid. The screen keeps only mirrored copies in local state: hasBg, dim and the
 * decoded preview. Import and clear never refresh these directly. They call WallpaperState.bump,
 * and the LaunchedEffect keyed on WallpaperState.version is the single place that re-reads storage
 * through reload. Dim changes are the exception: they write through to storage and update local
 * state at the same moment.
 */
package com.ralmevio.community.ui.mine

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.data.Wallpaper
import com.ralmevio.community.ui.common.WallpaperState
import com.ralmevio.community.ui.common.currentUid
import com.ralmevio.community.ui.common.wpCardBg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun WallpaperScreen(nav: NavController) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // The uid is read once and remembered for as long as this screen stays in composition, so
    // every Wallpaper call below uses that same value.
    val uid = remember { currentUid() }
    // Read during composition so it can serve as a LaunchedEffect key; when it changes, the effect
    // restarts and storage is read again.
    val version = WallpaperState.version

    var busy by remember { mutableStateOf(false) }
    var preview by remember { mutableStateOf<ImageBitmap?>(null) }
    var hasBg by remember { mutableStateOf(false) }
    // 0.25 only shows until the first reload replaces it with the stored value from Wallpaper.dim.
    var dim by remember { mutableStateOf(0.25f) }
    var confirmClear by remember { mutableStateOf(false) }

    // Rebuilds all three mirrors from storage. hasBg depends only on whether a file exists, not on
    // whether it decodes. preview becomes null if decodeFile returns null or throws, because
    // runCatching turns any throwable into null. So hasBg can be true while preview is null: the
    // card then shows the placeholder, but the dim and restore sections still appear.
    fun reload() {
        val f = Wallpaper.file(ctx, uid)
        hasBg = f != null
        dim = Wallpaper.dim(ctx, uid)
        preview = f?.let { runCatching { BitmapFactory.decodeFile(it.absolutePath)?.asImageBitmap() }.getOrNull() }
    }
    // Runs on first composition and again whenever uid or version changes.
    LaunchedEffect(uid, version) { reload() }

    // The launcher has to be registered during composition, which is why it is created here rather
    // than inside the click handler. A null uri means the picker closed without a selection, and
    // nothing changes.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            busy = true
            // Any failure while opening or importing is caught here and reported once busy is
            // reset. Because of that, bump and the reset of busy still run every time, and the
            // reload that follows shows whatever storage now holds.
            val ok = runCatching {
                withContext(Dispatchers.IO) {
                    // Wallpaper.save decodes, scales and stores the picked image for this uid.
                    Wallpaper.save(ctx, uid, uri)
                }
            }.getOrDefault(false)
            WallpaperState.bump()   // bump 会触发 reload，这里只更新“忙碌”状态
            busy = false
            if (!ok) snackbar.showSnackbar("背景图导入失败，请换一张图片重试")
        }
    }

    Scaffold(
        topBar = {
            Row(Modifier.fillMaxWidth().background(Color(0xFFF7F8FA))
                .windowInsetsPadding(WindowInsets.statusBars).height(52.dp).padding(horizontal = 6.dp),
                verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { nav.popBackStack() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color(0xFF1B1F23))
                }
                Text("自定义背景", color = Color(0xFF1B1F23), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = Color(0xFFF7F8FA),
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState())) {
            Spacer(Modifier.height(14.dp))
            // 预览卡（点击＝更换）
            Box(
                Modifier.fillMaxWidth().padding(horizontal = 14.dp).height(200.dp)
                    .clip(RoundedCornerShape(16.dp)).background(Color(0xFFEDEFF2))
                    .clickable(enabled = !busy) { pick.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                contentAlignment = Alignment.Center,
            ) {
                val p = preview
                if (p != null) {
                    Image(bitmap = p, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    // Overlay alpha equals dim, so the slider's top value of 0.6 gives 60% black.
                    // The threshold skips drawing the layer when the slider sits at zero.
                    if (dim > 0.001f) Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = dim)))
                    Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                        .background(Color(0x66000000)).padding(vertical = 6.dp)) {
                        Text("点击更换", color = Color.White, fontSize = 11.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                    }
                } else {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Filled.AddPhotoAlternate, null, tint = Color(0xFFB0B8C1), modifier = Modifier.size(38.dp))
                        Spacer(Modifier.height(10.dp))
                        Text("从相册选择背景图", color = Color(0xFF8A939D), fontSize = 13.sp)
                    }
                }
                // Declared after the preview and placeholder, so this layer draws on top of them
                // and covers the whole card during an import.
                if (busy) {
                    Box(Modifier.fillMaxSize().background(Color(0x66000000)), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = Color.White, strokeWidth = 2.5.dp, modifier = Modifier.size(26.dp))
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            Text("背景图只保存在本机，不会上传服务器。\n别人访问你主页时看到的仍是「个性背景」。",
                color = Color(0xFF9CA3AF), fontSize = 10.5.sp, lineHeight = 16.sp, modifier = Modifier.padding(horizontal = 20.dp))

            // The dim and restore groups only appear while storage reports a saved file.
            if (hasBg) {
                Spacer(Modifier.height(18.dp))
                WpGroupTitle("背景暗度")
                Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp).clip(RoundedCornerShape(14.dp))
                    .background(wpCardBg()).padding(horizontal = 16.dp, vertical = 14.dp)) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text("调暗一点，文字更清楚", color = Color(0xFF4A5560), fontSize = 12.5.sp, modifier = Modifier.weight(1f))
                        // toInt truncates rather than rounds. For example, dim 0.25 shows "25%",
                        // and 0.337 shows "33%".
                        Text("${(dim * 100).toInt()}%", color = Color(0xFF3CC9A4), fontSize = 12.5.sp, fontWeight = FontWeight.Medium)
                    }
                    Spacer(Modifier.height(4.dp))
                    Slider(
                        value = dim, onValueChange = { dim = it; Wallpaper.setDim(ctx, uid, it) }, valueRange = 0f..0.6f,
                        colors = SliderDefaults.colors(thumbColor = Color(0xFF3CC9A4), activeTrackColor = Color(0xFF3CC9A4), inactiveTrackColor = Color(0xFFE4E0F2)),
                    )
                }
            }

            if (hasBg) {
                Spacer(Modifier.height(18.dp))
                WpGroupTitle("恢复")
                Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp).clip(RoundedCornerShape(14.dp))
                    .background(wpCardBg()).clickable { confirmClear = true }.padding(horizontal = 16.dp, vertical = 15.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.RestartAlt, null, tint = Color(0xFFE05A5A), modifier = Modifier.size(19.dp))
                    Spacer(Modifier.width(12.dp))
                    Text("恢复默认背景", color = Color(0xFFE05A5A), fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
                }
            }
            Spacer(Modifier.height(30.dp))
        }
    }

    // Shown outside the Scaffold, over the whole screen. Confirming deletes the stored image, then
    // bumps. The reload that follows sets hasBg false and preview null, which hides both groups
    // and brings back the placeholder. Dismissing or cancelling only closes the dialog.
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            confirmButton = {
                TextButton(onClick = {
                    Wallpaper.clear(ctx, uid); WallpaperState.bump(); confirmClear = false
                }) { Text("恢复", color = Color(0xFFE05A5A)) }
            },
            dismissButton = { TextButton(onClick = { confirmClear = false }) { Text("取消", color = Color(0xFF9CA3AF)) } },
            title = { Text("恢复默认背景？") }, text = { Text("会删除已保存的背景图与预览。") },
            shape = RoundedCornerShape(18.dp), containerColor = wpCardBg(),
        )
    }
}

/**
 * Small grey heading used above the dim and restore cards. The start padding sets it in from the
 * cards' 14dp outer margin.
 */
@Composable
private fun WpGroupTitle(t: String) {
    Text(t, color = Color(0xFF9CA3AF), fontSize = 11.5.sp, fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(start = 26.dp, bottom = 7.dp))
}

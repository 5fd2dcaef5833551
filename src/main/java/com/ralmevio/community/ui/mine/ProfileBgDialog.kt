/*
 * Shows a dialog for picking, previewing, uploading or removing a profile background image. The
 * photo picker copies the chosen image's full bytes into a file in the cache directory and stores
 * its path in pickedPath. The preview box renders that file, otherwise the existing currentBg,
 * otherwise a placeholder. Saving sends the file as a multipart "file" part through
 * Repo.api.uploadVipBg, and removing calls Repo.api.removeVipBg; both run on Dispatchers.IO,
 * toggle busy, write the outcome into msg and call onDone on success. While busy is true, the
 * preview, the buttons and outside-tap dismissal are all disabled.
 */
package com.ralmevio.community.ui.mine

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.QfToast
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * 个人主页背景图编辑(弹窗样式)。
 *
 * 选图后先在本地预览，点保存时把原图直接上传，客户端不做压缩。
 */
@Composable
fun ProfileBgDialog(
    currentBg: String,
    isVip: Boolean,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // busy is kept as a plain State rather than a delegated var, so both the coroutines and the
    // composables read and write busy.value, and every interactive control checks it.
    val busy = remember { mutableStateOf(false) }
    // msg doubles as the status line; when it is empty or blank, the message box below is not
    // shown.
    var msg by remember { mutableStateOf("") }
    // 已选图 path(本地),选完立即预览,保存才上传
    var pickedPath by remember { mutableStateOf<String?>(null) }
    DisposableEffect(Unit) {
        onDispose { pickedPath?.let { File(it).delete() } }
    }

    // This callback runs on return from the system photo picker; a null uri means nothing was
    // chosen, so the previous pick and message stay as they were.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        // 不压缩读完整字节,落地临时文件供预览和上传用
        val bytes = try { ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } } catch (_: Exception) { msg = "读取图片失败"; return@rememberLauncherForActivityResult }
        // openInputStream can yield null, in which case the pick is ignored without a message.
        if (bytes == null) return@rememberLauncherForActivityResult
        try {
            // The millisecond timestamp gives each pick its own file name, so a new pick never
            // overwrites the file of an earlier one.
            val dst = File(ctx.cacheDir, "userbg_${System.currentTimeMillis()}.jpg")
            dst.writeBytes(bytes)
            // Setting pickedPath enables the Save button and switches the preview to the new
            // image; the file of the previous pick is deleted.
            pickedPath?.let { File(it).delete() }
            pickedPath = dst.absolutePath
            // Clears an earlier error once a read has succeeded.
            msg = ""
        } catch (_: Exception) {
            msg = "读取图片失败"
        }
    }

    // Returns at once when no image has been picked; the Save button is also disabled in that
    // case.
    fun doUpload() {
        val path = pickedPath ?: return
        scope.launch {
            busy.value = true
            msg = ""
            // Any exception thrown in this block, including one from building the request part,
            // becomes ApiResult.Err with code -1, so the when below always receives a result.
            val result = withContext(Dispatchers.IO) {
                try {
                    val f = File(path)
                    val part = MultipartBody.Part.createFormData(
                        "file", f.name, f.asRequestBody("image/jpeg".toMediaTypeOrNull())
                    )
                    safeCall { Repo.api.uploadVipBg(part) }
                } catch (e: Exception) {
                    ApiResult.Err(-1, "上传失败：${e.message}")
                }
            }
            // busy is reset before the result is handled, so the dialog becomes interactive again
            // whether the call succeeded or failed.
            busy.value = false
            // On success a toast is shown, msg gets a confirmation and onDone is called; on
            // failure the error message goes to both the toast and msg.
            when (result) {
                is ApiResult.Ok -> { QfToast.ok("背景图替换成功"); msg = "背景图已更新"; onDone() }
                is ApiResult.Err -> { QfToast.fail("背景图替换失败", result.message); msg = result.message }
            }
        }
    }

    // Unlike doUpload, this does not clear msg when it starts and shows no toast; its outcome
    // appears only in msg.
    fun doRemove() {
        scope.launch {
            busy.value = true
            val result = withContext(Dispatchers.IO) { safeCall { Repo.api.removeVipBg() } }
            busy.value = false
            when (result) {
                is ApiResult.Ok -> { msg = "已移除背景图"; onDone() }
                is ApiResult.Err -> msg = result.message
            }
        }
    }

    // Back presses or taps outside close the dialog only when no request is running.
    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        title = { Text("自定义背景图", fontSize = 17.sp, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    "设置后，别人打开你的主页时也会看到这张背景图",
                    fontSize = 12.5.sp, color = Color(0xFF8A90A0), lineHeight = 18.sp,
                )
                Spacer(Modifier.height(14.dp))
                // 预览框：有新图显示新图；没新图但已有背景显示原图；都没有显示占位
                Box(
                    Modifier.fillMaxWidth().height(130.dp).clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFFF2F3F5))
                        .clickable(enabled = !busy.value) {
                            // ImageOnly limits the system picker to images; the chosen uri arrives
                            // in the picker callback above.
                            picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // pickedPath takes priority over currentBg, so a freshly picked but unsaved
                    // image is previewed instead of the saved one.
                    if (pickedPath != null) {
                        AsyncImage(model = File(pickedPath!!), contentDescription = null,
                            modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    } else if (currentBg.isNotBlank()) {
                        // 已有背景:用 ApiClient.absUrl 转成完整地址再加载
                        AsyncImage(model = ApiClient.absUrl(currentBg), contentDescription = null,
                            modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    } else {
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Filled.Image, null, modifier = Modifier.size(30.dp), tint = Color(0xFFB0B5C0))
                            Spacer(Modifier.height(6.dp))
                            Text("点击选择图片", fontSize = 12.5.sp, color = Color(0xFF9AA0AD))
                        }
                    }
                    // A translucent overlay with a spinner covers the preview while an upload or a
                    // removal runs.
                    if (busy.value) Box(Modifier.fillMaxSize().background(Color(0x66000000)), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp), color = Color.White, strokeWidth = 2.5.dp)
                    }
                }
                Spacer(Modifier.height(8.dp))
                Text("建议竖版图片，最大 30MB，不压缩", fontSize = 11.sp, color = Color(0xFFA5AAB8))
                // The box colours depend on whether msg contains the character 已. The success
                // messages set here ("背景图已更新", "已移除背景图") include it, so they show in the success
                // colours; any other message shows in the error colours.
                if (msg.isNotBlank()) {
                    Spacer(Modifier.height(10.dp))
                    Surface(
                        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(9.dp),
                        color = if (msg.contains("已")) Color(0xFFE8F7EF) else Color(0xFFFFF0F0)
                    ) {
                        Text(
                            msg, modifier = Modifier.padding(horizontal = 11.dp, vertical = 8.dp),
                            color = if (msg.contains("已")) Color(0xFF1BA55C) else Color(0xFFEF4444),
                            fontSize = 12.sp,
                        )
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = { doUpload() }, enabled = !busy.value && pickedPath != null,
                shape = RoundedCornerShape(50),
            ) { Text(if (busy.value) "上传中…" else "保存", fontWeight = FontWeight.Bold) }
        },
        dismissButton = {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Remove is offered only when a background already exists.
                if (currentBg.isNotBlank()) {
                    TextButton(onClick = { doRemove() }, enabled = !busy.value) { Text("移除", color = Color(0xFFCB6E7E)) }
                }
                // Cancel calls onDismiss directly and is disabled while busy, matching the guard
                // in onDismissRequest.
                TextButton(onClick = onDismiss, enabled = !busy.value) { Text("取消", color = Color(0xFF99999D)) }
            }
        },
        shape = RoundedCornerShape(20.dp),
    )
}

package com.ralmevio.community.ui.square

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.safeCall
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Uploads the image at uri as the avatar of channel cid. On success the returned channel replaces
 * channel.value. The uploading flag is true for the whole call and is cleared on every path that
 * returns.
 */
internal suspend fun pickAndUploadAvatar(ctx: Context, uri: Uri, snackbar: SnackbarHostState, uploading: MutableState<Boolean>, api: ApiService, cid: Int, channel: MutableState<Channel?>) {
    uploading.value = true
    try {
        // An unreadable uri gives null here, so the flag is cleared before the early return.
        val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: run { uploading.value = false; return }
        // Copy the picked image into the cache so it can be sent as a multipart file
        val tmp = File(ctx.cacheDir, "ch_" + System.currentTimeMillis() + ".jpg")
        tmp.writeBytes(bytes)
        // The server receives the part under the form field "file", with the temp file's name.
        val part = MultipartBody.Part.createFormData("file", tmp.name, tmp.asRequestBody("image/jpeg".toMediaTypeOrNull()))
        // The temp file is removed once the request ends, whether it returns or throws.
        val res = try { safeCall { api.uploadChannelAvatar(cid, part) } } finally { tmp.delete() }
        if (res is ApiResult.Ok) { channel.value = res.data; snackbar.showSnackbar("头像已更新") }
        else if (res is ApiResult.Err) snackbar.showSnackbar(res.message)
    } catch (e: Exception) { snackbar.showSnackbar("上传失败：" + e.message) }
    // The catch block does not rethrow, so this line runs after both success and failure.
    uploading.value = false
}

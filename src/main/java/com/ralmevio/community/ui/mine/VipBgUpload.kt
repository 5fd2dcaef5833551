/*
 * Uploads a picked image as the VIP homepage background. It reads the Uri's bytes, writes them to
 * a timestamped JPEG in the cache directory, and sends that file through safeCall as a multipart
 * part named "file". On success it shows a snackbar and reloads the VIP info through
 * loadVip. On failure it shows the error message.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.VipInfo
import com.ralmevio.community.data.safeCall
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

private suspend fun vipBgUpload(
    bgUploading: MutableState<Boolean>,
    ctx: Context,
    uri: Uri,
    snackbar: SnackbarHostState,
    api: ApiService,
    loading: MutableState<Boolean>,
    errMsg: MutableState<String?>,
    info: MutableState<VipInfo?>
) {
    bgUploading.value = true
    val bs = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    // A null stream means nothing was read, so the uploading flag is reset before returning and
    // nothing is uploaded.
    if (bs == null) { bgUploading.value = false; return }
    // Copy the picked image into a temporary cache file for the multipart upload
    val f = File(ctx.cacheDir, "vipbg_${System.currentTimeMillis()}.jpg")
    f.writeBytes(bs)
    val part = MultipartBody.Part.createFormData("file", f.name, f.asRequestBody("image/jpeg".toMediaType()))
    try { when (val r = safeCall { api.uploadVipBg(part) }) {
        is ApiResult.Ok -> { snackbar.showSnackbar("主页背景已更新"); loadVip(loading, errMsg, api, info) }
        is ApiResult.Err -> snackbar.showSnackbar(r.message)
    } } finally {
    // After either result, the temporary file is deleted and the flag is cleared.
    f.delete()
    bgUploading.value = false
    }
}

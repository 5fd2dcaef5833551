/*
 * Uploads a multipart background image and returns the BgResult directly, without safeCall, so
 * exceptions reach the caller.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import android.net.Uri
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.BgResult

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

private suspend fun uploadBg(api: ApiService, part: MultipartBody.Part): BgResult {
    return api.uploadVipBg(part)
}

/** 选中的图片复制到缓存文件，作为 VIP 主页背景以 multipart "file" 上传；异常交给调用方。 */
internal suspend fun ApiService.uploadBackground(ctx: Context, uri: Uri): BgResult {
    val f = File(ctx.cacheDir, "vip_bg_${System.currentTimeMillis()}.jpg")
    ctx.contentResolver.openInputStream(uri)!!.use { input -> f.outputStream().use { input.copyTo(it) } }
    try {
        return uploadBg(this, MultipartBody.Part.createFormData("file", f.name, f.asRequestBody("image/jpeg".toMediaType())))
    } finally { f.delete() }
}

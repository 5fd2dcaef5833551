/*
 * Uploads one picked image (cover or screenshot) through the user image endpoint and returns its
 * URL; a failure throws, so callers wrap it in safeCall.
 */
package com.ralmevio.community.ui.resource

import android.content.Context
import android.net.Uri
import com.ralmevio.community.data.Repo
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/** 上传一张图片，返回服务器地址 */
suspend fun uploadShot(ctx: Context, uri: Uri): String {
    val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: error("无法读取图片")
    val tmp = File(ctx.cacheDir, "res_${System.currentTimeMillis()}.jpg")
    tmp.writeBytes(bytes)
    try {
        val part = MultipartBody.Part.createFormData("file", tmp.name, tmp.asRequestBody("image/jpeg".toMediaTypeOrNull()))
        return Repo.api.uploadImage(part).url
    } finally {
        tmp.delete()
    }
}

package com.ralmevio.community.ui.mine

import android.content.Context
import android.net.Uri
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.UploadResult
import com.ralmevio.community.data.safeCall
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/** 图片上传：把选中的 Uri 复制到缓存文件，以 multipart "file" 上传，返回图片地址。 */
object Media {
    suspend fun uploadUri(ctx: Context, api: ApiService, uri: Uri): ApiResult<UploadResult> = safeCall {
        val f = File(ctx.cacheDir, "upload_${System.currentTimeMillis()}.jpg")
        ctx.contentResolver.openInputStream(uri)!!.use { input -> f.outputStream().use { input.copyTo(it) } }
        try {
            api.uploadImage(MultipartBody.Part.createFormData("file", f.name, f.asRequestBody("image/jpeg".toMediaType())))
        } finally { f.delete() }
    }
}

package com.ralmevio.community.ui.square

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Uploads a picked image as a tool cover; on success the returned URL replaces cover.value, on
 * failure a snackbar shows the error.
 */
internal class ToolUploadPicker(
    private val ctx: Context,
    private val uri: Uri,
    private val snackbar: SnackbarHostState,
    private val cover: MutableState<String>,
) {
    suspend operator fun invoke() {
        try {
            // Copy the picked image into a cache file so it can be sent as a multipart part
            val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
            // The millisecond timestamp keeps names distinct across uploads; the part is always
            // labelled JPEG whatever the picked format.
            val tmp = File(ctx.cacheDir, "tool_${System.currentTimeMillis()}.jpg")
            try {
                tmp.writeBytes(bytes)
                val part = okhttp3.MultipartBody.Part.createFormData(
                    "file", tmp.name,
                    tmp.asRequestBody("image/jpeg".toMediaTypeOrNull())
                )
                when (val r = safeCall { Repo.api.uploadToolCover(part) }) {
                    is ApiResult.Ok -> cover.value = r.data.url
                    is ApiResult.Err -> snackbar.showSnackbar(r.message)
                }
            } finally {
                // Runs whether the upload call returns, throws or is cancelled, so the cache
                // file is always removed.
                tmp.delete()
            }
        } catch (e: Exception) {
            snackbar.showSnackbar(e.message ?: "上传失败")
        }
    }
}

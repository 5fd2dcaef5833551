/*
 * Copies a picked screenshot into a cache file and uploads it as multipart field "file". Each
 * successful upload adds its returned URL to shotsState, so screenshots accumulate in completion
 * order. Errors only raise a snackbar.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.material3.SnackbarHostState
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/** Uploads the picked screenshot; the returned URL is appended
 * to [shotsState]. */
internal suspend fun pickAndUploadShot(
    ctx: android.content.Context, uri: android.net.Uri, snackbar: SnackbarHostState,
    api: com.ralmevio.community.data.ApiService,
    shotsState: androidx.compose.runtime.MutableState<List<String>>,
) {
    val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
    val tmp = File(ctx.cacheDir, "sh_${System.currentTimeMillis()}.jpg")
    try {
    // The bytes are sent unchanged under an image/jpeg label, whatever the picked file's real
    // format is.
    tmp.writeBytes(bytes)
    val part = okhttp3.MultipartBody.Part.createFormData(
        "file", tmp.name, tmp.asRequestBody("image/jpeg".toMediaTypeOrNull())
    )
    // Assigning value + url builds a new list instead of mutating the old one, so Compose sees the
    // change. A URL that is returned twice is appended twice.
    when (val r = com.ralmevio.community.data.safeCall { api.uploadAppShot(part) }) {
        is com.ralmevio.community.data.ApiResult.Ok ->
            shotsState.value = shotsState.value + r.data.url
        is com.ralmevio.community.data.ApiResult.Err -> snackbar.showSnackbar(r.message)
    }
    } finally { tmp.delete() }
}

/*
 * Copies a picked image into a cache file and uploads it as multipart field "file", labelled
 * image/jpeg. On success the returned URL replaces iconUrlState. On failure only a snackbar
 * appears, and the previous icon URL stays.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.material3.SnackbarHostState
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/** Uploads the picked icon image and stores the server URL in
 * [iconUrlState]. */
internal suspend fun pickAndUploadIcon(
    ctx: android.content.Context, uri: android.net.Uri, snackbar: SnackbarHostState,
    api: com.ralmevio.community.data.ApiService,
    iconUrlState: androidx.compose.runtime.MutableState<String>,
) {
    // A null stream ends the call silently, with no file, no upload and no message.
    val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
    val tmp = File(ctx.cacheDir, "ic_${System.currentTimeMillis()}.jpg")
    try {
        tmp.writeBytes(bytes)
        val part = okhttp3.MultipartBody.Part.createFormData(
            "file", tmp.name, tmp.asRequestBody("image/jpeg".toMediaTypeOrNull())
        )
        when (val r = com.ralmevio.community.data.safeCall { api.uploadAppIcon(part) }) {
            is com.ralmevio.community.data.ApiResult.Ok -> iconUrlState.value = r.data.url
            is com.ralmevio.community.data.ApiResult.Err -> snackbar.showSnackbar(r.message)
        }
    } finally {
        // Deletes the temp copy whether the upload succeeded, failed or threw.
        tmp.delete()
    }
}

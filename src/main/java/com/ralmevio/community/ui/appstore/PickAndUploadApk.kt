/*
 * Copies a picked APK into a cache file and uploads it as multipart field "file", driving Compose
 * state along the way. submittingState brackets the whole job, and the progress callback updates
 * the fraction and status text. On success the returned URL and the byte count are stored; on
 * failure a snackbar shows the message.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.material3.SnackbarHostState
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import java.io.File

/** Reads [uri] bytes from the picker, writes them to a cache file, then
 * uploads it as a multipart part — progress reported back through callbacks. */
internal suspend fun pickAndUploadApk(
    ctx: android.content.Context, uri: android.net.Uri,
    snackbar: SnackbarHostState,
    submittingState: androidx.compose.runtime.MutableState<Boolean>,
    uploadProgressState: androidx.compose.runtime.MutableState<Float>,
    uploadTextState: androidx.compose.runtime.MutableState<String>,
    api: com.ralmevio.community.data.ApiService,
    apkUrlState: androidx.compose.runtime.MutableState<String>,
    apkSizeState: androidx.compose.runtime.MutableState<Long>,
) {
    fun setSubmitting(v: Boolean) { submittingState.value = v }

    setSubmitting(true)
    // If the resolver gives no stream, the function returns early. The try block has not started
    // yet, so the submitting flag must be cleared here by hand.
    val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: run {
        setSubmitting(false)
        return
    }
    // A millisecond timestamp names the temp file, which lives only until the finally block
    // deletes it.
    val tmp = File(ctx.cacheDir, "apk_${System.currentTimeMillis()}.apk")
    try {
    tmp.writeBytes(bytes)

    uploadProgressState.value = 0f
    uploadTextState.value = "上传中…"
    // The callback receives the fraction sent so far. For example, 5 MiB of 20 MiB gives 0.25,
    // shown as "25%（5.00 / 20.00 MB）".
    val total = bytes.size.toLong()
    val pb = com.ralmevio.community.ui.common.ProgressRequestBody(tmp, "application/vnd.android.package-archive".toMediaTypeOrNull()) { frac ->
        val sent = (total * frac).toLong()
        uploadProgressState.value = frac
        uploadTextState.value =
            "上传中… ${(frac * 100).toInt()}%（${"%.2f".format(sent / 1024.0 / 1024.0)} / ${"%.2f".format(total / 1024.0 / 1024.0)} MB）"
    }
    val part = okhttp3.MultipartBody.Part.createFormData("file", tmp.name, pb)
    when (val r = com.ralmevio.community.data.safeCall { api.uploadAppApk(part) }) {
        is com.ralmevio.community.data.ApiResult.Ok -> {
            apkUrlState.value = r.data.url
            apkSizeState.value = bytes.size.toLong()
            uploadProgressState.value = 1f
            uploadTextState.value = "上传完成"
        }
        is com.ralmevio.community.data.ApiResult.Err -> snackbar.showSnackbar(r.message)
    }
    } finally {
        // This runs on success, server error, a thrown exception or coroutine cancellation, so the
        // temp file is removed and the submit flag resets.
        tmp.delete()
        setSubmitting(false)
    }
}

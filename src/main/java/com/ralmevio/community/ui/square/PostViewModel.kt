/*
 * Drives a post-composing screen through one PostUiState flow: the VIP flag is loaded once at
 * creation, picked media are uploaded one at a time to get URLs, and submit sends those URLs with
 * the text. Upload failures and submit outcomes are both reported through the toast field, which
 * stays set until consumeToast clears it.
 */
package com.ralmevio.community.ui.square

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.MomentCreateIn
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class PostViewModel : ViewModel() {
    private val api: ApiService = Repo.api
    private val ctx = RalmevioApp.context

    private val _ui = MutableStateFlow(PostUiState())
    val ui: StateFlow<PostUiState> = _ui.asStateFlow()

    init {
        viewModelScope.launch {
            // A failed VIP lookup is silently ignored, leaving isVip unchanged, so the limits
            // below keep their non-VIP values.
            when (val r = safeCall { api.vipMe() }) {
                is ApiResult.Ok -> _ui.value = _ui.value.copy(isVip = r.data.isVip)
                is ApiResult.Err -> {}
            }
        }
    }

    /**
     * Read live from the state, so a VIP user gets 5 images and 2 videos and anyone else gets 3
     * and 0, meaning no video at all.
     */
    val maxImages: Int get() = if (_ui.value.isVip) 5 else 3
    val maxVideos: Int get() = if (_ui.value.isVip) 2 else 0

    /** 上传单个文件（图片或视频），返回 url，失败返回 null */
    suspend fun upload(uri: Uri, isVideo: Boolean): String? {
        return try {
            // A null stream returns null without a toast, while an exception from opening or
            // reading falls to the outer catch and sets one.
            val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
            val ext = if (isVideo) "mp4" else "jpg"
            // The content is copied to a cache file because the request body is built from a File;
            // the millisecond timestamp keeps names apart.
            val tmp = File(ctx.cacheDir, "up_${System.currentTimeMillis()}.$ext")
            tmp.writeBytes(bytes)
            val mime = if (isVideo) "video/mp4" else "image/jpeg"
            val part = MultipartBody.Part.createFormData(
                "file", tmp.name,
                tmp.asRequestBody(mime.toMediaTypeOrNull())
            )
            // The temp file is deleted whether the upload returns or throws.
            try {
                if (isVideo) api.uploadVideo(part).url else api.uploadImage(part).url
            } finally { tmp.delete() }
        } catch (e: Exception) { _ui.value = _ui.value.copy(toast = "上传失败"); null }
    }

    fun submit(
        title: String,
        content: String,
        images: List<String>,
        videos: List<String>,
        channelId: Int,
        onDone: () -> Unit,
    ) {
        viewModelScope.launch {
            // The flag stays true until one of the two branches below resets it.
            _ui.value = _ui.value.copy(submitting = true)
            val resp = safeCall {
                api.createMoment(MomentCreateIn(title, content, images, videos, channelId))
            }
            when (resp) {
                is ApiResult.Ok -> {
                    _ui.value = _ui.value.copy(submitting = false, toast = "发布成功，等待审核后展示")
                    // onDone runs only on success, after the message is set; lists showing moments refresh.
                    RalmevioApp.markMomentsDirty()
                    onDone()
                }
                is ApiResult.Err -> {
                    _ui.value = _ui.value.copy(submitting = false, toast = resp.message)
                }
            }
        }
    }

    fun consumeToast() { _ui.value = _ui.value.copy(toast = null) }
}

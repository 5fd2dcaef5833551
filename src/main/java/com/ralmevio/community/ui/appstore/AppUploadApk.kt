/*
 * Suspends while the API service uploads one multipart APK part, returning its upload result
 * unchanged.
 */
package com.ralmevio.community.ui.appstore

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.UploadResult
import okhttp3.MultipartBody

private suspend fun uploadApk(api: ApiService, part: MultipartBody.Part): UploadResult = api.uploadAppApk(part)

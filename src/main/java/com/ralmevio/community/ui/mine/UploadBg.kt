/*
 * Uploads a multipart background image and returns the BgResult directly, without safeCall, so
 * exceptions reach the caller.
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.BgResult

import okhttp3.MultipartBody

private suspend fun uploadBg(api: ApiService, part: MultipartBody.Part): BgResult {
    return api.uploadVipBg(part)
}

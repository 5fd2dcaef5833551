/*
 * Uploads picked images one at a time through safeCall, appending each returned string to a
 * Compose state list and reporting failures in a snackbar.
 */
package com.ralmevio.community.ui.resource

import android.content.Context
import android.net.Uri

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.safeCall

/**
 * 把 [uris] 逐张上传，成功的结果追加到 [shots] 列表。
 * 数量上限为 6 张：开始时按 shots 已有数量一次性截取 uris。
 * 上传失败用 Snackbar 提示；单张失败不中断后续张。
 */
suspend fun addShots(uris: List<Uri>, shots: SnapshotStateList<String>, snackbar: SnackbarHostState, ctx: Context) {
    // The cap is computed once before the loop: with 4 shots and 5 uris, only the first 2 are
    // uploaded, and a failed upload does not let a later uri take its slot.
    for (uri in uris.take(6 - shots.size)) {
        // showSnackbar suspends until the snackbar is dismissed, so the next upload waits for it.
        when (val r = safeCall { uploadShot(ctx, uri) }) {
            is ApiResult.Ok -> shots.add(r.data)
            is ApiResult.Err -> snackbar.showSnackbar(r.message)
        }
    }
}

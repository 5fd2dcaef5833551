/*
 * Sends a "moment" report for tid with reason and detail through safeCall. It then shows a
 * snackbar with a fixed confirmation on Ok, or the error's message on Err.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.SnackbarHostState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ReportIn
import com.ralmevio.community.data.safeCall

/** 举报帖子，结果以 snackbar 提示 */
internal suspend fun reportMoment(snackbar: SnackbarHostState, tid: Int, reason: String, detail: String) {
    when (val r = safeCall { Repo.api.report(ReportIn("moment", tid, reason, detail)) }) {
        is ApiResult.Ok -> snackbar.showSnackbar("举报已提交")
        is ApiResult.Err -> snackbar.showSnackbar(r.message)
    }
}

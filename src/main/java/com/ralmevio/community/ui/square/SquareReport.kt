/*
 * Sends a report on one moment through safeCall and shows the user the outcome in a snackbar.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.SnackbarHostState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ReportIn
import com.ralmevio.community.data.safeCall

/**
 * 提交对动态的举报，并以 Snackbar 提示结果。
 */
internal suspend fun reportMoment(snackbar: SnackbarHostState, tid: Int, reason: String, detail: String) {
    // The target type is always "moment", and on Err the snackbar shows the error's own message.
    when (val r = safeCall { Repo.api.report(ReportIn("moment", tid, reason, detail)) }) {
        is ApiResult.Ok -> snackbar.showSnackbar("举报已提交")
        is ApiResult.Err -> snackbar.showSnackbar(r.message)
    }
}

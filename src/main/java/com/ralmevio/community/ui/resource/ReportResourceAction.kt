/*
 * Files a report of type "resource" for the given id with a reason and detail. The snackbar then
 * confirms submission, or shows the returned error message.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.material3.SnackbarHostState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ReportIn
import com.ralmevio.community.data.safeCall

internal suspend fun reportResourceAction(snackbar: SnackbarHostState, rid: Int, reason: String, detail: String) {
    val v = safeCall { Repo.api.report(ReportIn("resource", rid, reason, detail)) }
    when (v) {
        is ApiResult.Ok -> snackbar.showSnackbar("举报已提交，我们会尽快处理")
        is ApiResult.Err -> snackbar.showSnackbar(v.message)
    }
}

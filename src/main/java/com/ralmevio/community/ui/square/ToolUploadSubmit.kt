/*
 * Sends the tool form's four field values through safeCall and reports the outcome with a snackbar
 * or toast, leaving the screen on success. Every branch clears the shared submitting flag.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.QfToast
import kotlinx.coroutines.delay

suspend fun submitToolUpload(
    snackbar: SnackbarHostState,
    nav: NavController,
    name: MutableState<String>,
    cover: MutableState<String>,
    intro: MutableState<String>,
    url: MutableState<String>,
    submitting: MutableState<Boolean>,
) {
    when (val r = safeCall { submitTool(name, cover, intro, url) }) {
        is ApiResult.Ok -> {
            snackbar.showSnackbar("提交成功，等待审核")
            // showSnackbar suspends until the snackbar is dismissed, so this pause runs after it
            // and before the toast and back navigation.
            delay(700)
            QfToast.ok("上传工具成功，等待审核")
            nav.popBackStack()
            submitting.value = false
        }
        is ApiResult.Err -> {
            QfToast.fail("上传工具失败", r.message)
            submitting.value = false
        }
        else -> submitting.value = false
    }
}

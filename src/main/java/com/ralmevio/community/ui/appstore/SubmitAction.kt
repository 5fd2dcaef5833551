/*
 * Builds an AppCreateIn from the form's state holders and sends it with api.createApp in a
 * coroutine on the given scope. The call is wrapped in safeCall, and the result is matched as
 * ApiResult.Ok or ApiResult.Err. The submitting flag brackets the request. State values are read
 * inside the launched coroutine, not when the action is constructed.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.material3.SnackbarHostState
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.AppCreateIn
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.launch

// Submits the app form for review; goes back on success, otherwise shows the error.
class SubmitAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val nav: androidx.navigation.NavController,
    private val submitting: androidx.compose.runtime.MutableState<Boolean>,
    private val name: androidx.compose.runtime.MutableState<String>,
    private val pkg: androidx.compose.runtime.MutableState<String>,
    private val version: androidx.compose.runtime.MutableState<String>,
    private val summary: androidx.compose.runtime.MutableState<String>,
    private val description: androidx.compose.runtime.MutableState<String>,
    private val iconUrl: androidx.compose.runtime.MutableState<String>,
    private val shots: androidx.compose.runtime.MutableState<List<String>>,
    private val category: androidx.compose.runtime.MutableState<String>,
    private val uploadType: androidx.compose.runtime.MutableState<String>,
    private val extLink: androidx.compose.runtime.MutableState<String>,
    private val apkUrl: androidx.compose.runtime.MutableState<String>,
    private val apkSize: androidx.compose.runtime.MutableState<Long>,
    private val api: ApiService
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Set before the payload is built, so it stays true for the whole request.
            submitting.value = true
            // Text fields are trimmed, so "  Foo " is sent as "Foo". Icon, screenshots, upload
            // type and APK URL and size are sent as stored.
            val payload = AppCreateIn(
                name = name.value.trim(),
                packageName = pkg.value.trim(),
                version = version.value.trim(),
                summary = summary.value.trim(),
                description = description.value.trim(),
                icon = iconUrl.value,
                screenshots = shots.value,
                category = category.value.trim(),
                uploadType = uploadType.value,
                extLink = extLink.value.trim(),
                apkUrl = apkUrl.value,
                apkSize = apkSize.value,
            )
            // showSnackbar suspends until the snackbar is dismissed or times out, so on success
            // the screen pops only after the message is gone.
            when (val r = safeCall { api.createApp(payload) }) {
                is ApiResult.Ok -> { snackbar.showSnackbar("提交成功，等待管理员审核"); nav.popBackStack() }
                is ApiResult.Err -> snackbar.showSnackbar(r.message)
            }
            // Cleared only after either branch's snackbar has finished.
            submitting.value = false
        }
    }
}

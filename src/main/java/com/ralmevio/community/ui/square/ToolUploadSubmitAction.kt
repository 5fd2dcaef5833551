/*
 * Builds the pill-shaped submit button for a tool upload form whose fields live in shared
 * MutableState holders. A click checks that the name is not blank and the URL starts with "http",
 * showing the first failure in the snackbar. Otherwise it sets the submitting flag and sends the
 * trimmed fields to the API through safeCall in the given scope. On success it shows a
 * confirmation and pops back to the previous screen. The submitting flag disables the button and
 * swaps its label while the request runs.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ToolCreateIn
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.theme.BrandBlue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ToolUploadSubmitAction(
    val scope: CoroutineScope,
    val nameState: MutableState<String>,
    val snackbarHostState: SnackbarHostState,
    val urlState: MutableState<String>,
    val submittingState: MutableState<Boolean>,
    val nav: NavController,
    val coverState: MutableState<String>,
    val introState: MutableState<String>
) {
    @Composable
    operator fun `RowScope`.invoke() = Button(
        onClick = {
            if ((nameState.value).isBlank()) {
                // The checks stop at the first failure, so a blank name hides any URL problem.
                scope.launch { snackbarHostState.showSnackbar("请填写工具名称") }
            } else if (!(urlState.value).startsWith("http")) {
                scope.launch { snackbarHostState.showSnackbar("网址需以 http 开头") }
            } else {
                // This is set before the launch, so the next recomposition disables the button and
                // a second tap cannot start a duplicate request.
                submittingState.value = true
                scope.launch {
                    val r = safeCall { Repo.api.createTool(ToolCreateIn(name = nameState.value.trim(), cover = coverState.value, intro = introState.value.trim(), url = urlState.value.trim())) }
                    // The snackbar call suspends, so on success the screen is popped only after
                    // the message has been shown.
                    if (r is ApiResult.Ok) { snackbarHostState.showSnackbar("提交成功，等待审核"); nav.popBackStack() }
                    else if (r is ApiResult.Err) snackbarHostState.showSnackbar(r.message)
                    // This runs after both the Ok and the Err branch, so a failed request
                    // re-enables the button for a retry.
                    submittingState.value = false
                }
            }
        },
        enabled = !submittingState.value,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = BrandBlue),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 6.dp),
        content = {
    Text(if (submittingState.value) "提交中…" else "提交", fontWeight = FontWeight.Bold)
}    )
}

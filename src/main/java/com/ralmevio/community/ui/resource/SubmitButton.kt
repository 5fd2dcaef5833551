/*
 * Renders the form's submit button and sends a new link-based resource built from caller-owned
 * field states. A tap sets the submitting flag. A coroutine in the given scope then builds the
 * request, calls the API through safeCall and reports the result with a toast. Success leaves the
 * screen, and failure clears the flag.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResourceCreateIn
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.QfToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun RowScope.SubmitButton(
    canSubmit: State<Boolean>,
    scope: CoroutineScope,
    submitting: MutableState<Boolean>,
    shots: SnapshotStateList<String>,
    nav: NavController,
    name: MutableState<String>,
    summary: MutableState<String>,
    description: MutableState<String>,
    category: MutableState<String>,
    cover: MutableState<String>,
    link: MutableState<String>,
    fileSize: MutableState<Long>,
    isPaid: MutableState<Boolean>,
    price: MutableState<String>
) {
    // The button's enabled state follows canSubmit alone; the disabled colors give a dimmed
    // primary pill.
    Button(
        onClick = {
            submitting.value = true
            scope.launch {
                // The fields are read when the coroutine runs, and all text except category and
                // cover is trimmed. Shots is copied to a plain list. The price is 0 when the
                // resource is unpaid or the text doesn't parse: for example, "12" gives 12 and
                // "12.5" gives 0.
                val body = ResourceCreateIn(
                    name = name.value.trim(),
                    summary = summary.value.trim(),
                    description = description.value.trim(),
                    category = category.value,
                    cover = cover.value,
                    screenshots = shots.toList(),
                    resType = "link",
                    downloadUrl = link.value.trim(),
                    fileSize = fileSize.value,
                    isPaid = isPaid.value,
                    price = if (isPaid.value) price.value.toIntOrNull() ?: 0 else 0
                )
                // The safeCall result is matched on Ok and Err, and Err's message is shown to the
                // user.
                when (val r = safeCall { Repo.api.createResource(body) }) {
                    is ApiResult.Ok -> {
                        QfToast.ok("上传资源成功，等待审核")
                        // Popping returns to the previous screen, so submitting is never reset on
                        // success.
                        nav.popBackStack()
                    }

                    is ApiResult.Err -> {
                        QfToast.fail("上传资源失败", r.message)
                        submitting.value = false
                    }
                }
            }
        },
        enabled = canSubmit.value,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = Color.White,
            disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.32f),
            disabledContentColor = Color.White.copy(alpha = 0.85f)
        ),
        elevation = ButtonDefaults.buttonElevation(0.dp),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp)
    ) {
    }
}

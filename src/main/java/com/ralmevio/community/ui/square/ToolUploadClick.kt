/*
 * Click handler for the tool upload form, usable as a plain () -> Unit. It checks the name, then
 * the URL, showing one snackbar per failure, and only when both pass sets submitting and launches
 * submitToolUpload.
 */
package com.ralmevio.community.ui.square

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ToolUploadClick(
    private val scope: CoroutineScope,
    private val name: MutableState<String>,
    private val snackbar: SnackbarHostState,
    private val url: MutableState<String>,
    private val submitting: MutableState<Boolean>,
    private val nav: NavController,
    private val cover: MutableState<String>,
    private val intro: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (name.value.isBlank()) {
            scope.launch { showToolNameRequired(snackbar) }
            return
        }
        if (!url.value.startsWith("http")) {
            scope.launch { showUrlRequired(snackbar) }
            return
        }
        // The flag is set before launching, so the button label switches at once; submitToolUpload
        // clears it.
        submitting.value = true
        scope.launch { submitToolUpload(snackbar, nav, name, cover, intro, url, submitting) }
    }
}

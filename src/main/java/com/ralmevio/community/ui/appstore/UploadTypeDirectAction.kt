/*
 * Sets the upload type state to the "direct" mode string on every invocation.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.runtime.MutableState

private class UploadTypeDirectAction(private val uploadType: MutableState<String>) : () -> Unit {
    override fun invoke() { uploadType.value = "direct" }
}

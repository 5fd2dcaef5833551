/*
 * Sets the upload type state to the "external" mode string on every invocation.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.runtime.MutableState

private class UploadTypeExternalAction(private val uploadType: MutableState<String>) : () -> Unit {
    override fun invoke() { uploadType.value = "external" }
}

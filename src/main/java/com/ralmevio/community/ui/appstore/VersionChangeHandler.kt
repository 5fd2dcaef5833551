/*
 * Text-change callback that writes each new version string into shared Compose state, so readers
 * recompose.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.runtime.MutableState

private class VersionChangeHandler(private val version: MutableState<String>) : (String) -> Unit {
    override fun invoke(newValue: String) { version.value = newValue }
}

/*
 * Text-change callback that writes each new summary into shared Compose state, so readers
 * recompose.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.runtime.MutableState

private class SummaryChangeHandler(private val summary: MutableState<String>) : (String) -> Unit {
    override fun invoke(newValue: String) { summary.value = newValue }
}

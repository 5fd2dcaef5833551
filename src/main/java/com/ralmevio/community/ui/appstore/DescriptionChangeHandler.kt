/*
 * Text-change callback that writes each new description into shared Compose state, so readers
 * recompose.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.runtime.MutableState

private class DescriptionChangeHandler(private val description: MutableState<String>) : (String) -> Unit {
    override fun invoke(newValue: String) { description.value = newValue }
}

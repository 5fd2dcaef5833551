/*
 * Text-change callback that writes each new category into shared Compose state, so readers
 * recompose.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.runtime.MutableState

private class CategoryChangeHandler(private val category: MutableState<String>) : (String) -> Unit {
    override fun invoke(newValue: String) { category.value = newValue }
}

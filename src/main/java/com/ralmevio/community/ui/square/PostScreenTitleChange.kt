/*
 * Title change handler: an edit longer than 50 characters is dropped whole, so the old title
 * stays.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

private class PostScreenTitleChange(private val title: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { if (it.length <= 50) title.value = it }
}

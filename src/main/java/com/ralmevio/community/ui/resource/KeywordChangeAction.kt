/*
 * Copies each new text-field value straight into the shared keyword state, with no filtering.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.MutableState

internal class KeywordChangeAction(
    private val keyword: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        keyword.value = it
    }
}

/*
 * Resets the shared keyword state to an empty string when invoked.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.MutableState

internal class ClearKeywordAction(
    private val keyword: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        keyword.value = ""
    }
}

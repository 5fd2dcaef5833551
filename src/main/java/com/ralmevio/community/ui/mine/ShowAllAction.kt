/*
 * Callback that sets the shared showAll state to true; further calls change nothing.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

internal class ShowAllAction(
    private val showAll: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAll.value = true
    }
}

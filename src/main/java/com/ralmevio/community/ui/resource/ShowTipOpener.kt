/*
 * Click handler that sets the shared showTip flag to true.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.MutableState

internal class ShowTipOpener(private val showTip: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showTip.value = true
    }
}

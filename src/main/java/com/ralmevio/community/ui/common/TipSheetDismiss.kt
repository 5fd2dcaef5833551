/*
 * Dismiss callback that hides the tip sheet by clearing its shared visibility flag.
 */
package com.ralmevio.community.ui.common

import androidx.compose.runtime.MutableState

internal class TipSheetDismiss(private val showSheet: MutableState<Boolean>) : (() -> Unit) {
    override fun invoke() { showSheet.value = false }
}

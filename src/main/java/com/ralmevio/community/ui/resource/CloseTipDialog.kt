/*
 * Closes the tip dialog by clearing its shared visibility flag.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.MutableState

private class CloseTipDialog(private val showTip: MutableState<Boolean>) : () -> Unit { override fun invoke() { showTip.value = false } }

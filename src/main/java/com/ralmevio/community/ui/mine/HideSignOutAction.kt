/*
 * Callback that hides the sign-out prompt by setting the shared flag to false.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

internal class HideSignOutAction(private val showSignOut: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showSignOut.value = false
    }
}

/*
 * Callback that shows the sign-out prompt by setting the shared flag to true.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

internal class ShowSignOutAction(private val showSignOut: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showSignOut.value = true
    }
}

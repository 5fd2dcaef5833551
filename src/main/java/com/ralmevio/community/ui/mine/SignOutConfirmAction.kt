/*
 * Confirms sign-out by clearing the app store, hiding the prompt and then syncing the login state,
 * so the sync sees the emptied store.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState
import com.ralmevio.community.RalmevioApp

internal class SignOutConfirmAction(private val showSignOut: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        RalmevioApp.store.clear()
        showSignOut.value = false
        RalmevioApp.syncLoginState()
    }
}

/*
 * Suspend function object that sends a username change request made from the new username and the
 * password held in two form states, and returns the server's OkMsg.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.ChangeUsernameIn
import com.ralmevio.community.data.OkMsg

class ChangeUsernameCall(
    private val api: ApiService,
    private val newUsernameState: MutableState<String>,
    private val passwordState: MutableState<String>
) : suspend () -> OkMsg {
    /**
     * Both values are read from the states when invoke runs, not when the object is built, so the
     * latest input is sent.
     */
    override suspend fun invoke(): OkMsg = api.changeUsername(
        ChangeUsernameIn(
            UsernameDialogState.getNewUsername(newUsernameState),
            UsernameDialogState.getPassword(passwordState)
        )
    )
}

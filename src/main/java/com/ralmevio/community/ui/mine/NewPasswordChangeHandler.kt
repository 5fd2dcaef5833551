/*
 * Input callback for the new-password field; each edit stores the text and clears err.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

class NewPasswordChangeHandler(
    private val newP: MutableState<String>,
    private val err: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        newP.value = it
        err.value = ""
    }
}

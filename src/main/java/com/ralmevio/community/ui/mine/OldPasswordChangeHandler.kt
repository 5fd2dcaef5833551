/*
 * Input callback for the old-password field that stores the text and clears any error message.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

class OldPasswordChangeHandler(
    private val oldP: MutableState<String>,
    private val err: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        oldP.value = it
        err.value = ""
    }
}

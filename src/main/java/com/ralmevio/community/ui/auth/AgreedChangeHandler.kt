/*
 * Forwards each reported Boolean straight into the shared agreed state, replacing its previous
 * value.
 */
package com.ralmevio.community.ui.auth

import androidx.compose.runtime.MutableState

internal class AgreedChangeHandler(private val agreed: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        agreed.value = value
    }
}

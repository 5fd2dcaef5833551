/*
 * Click handler that sets the shared showCreate flag to true, never to false.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState

internal class ChannelScreenShowCreate(
    private val showCreate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCreate.value = true
    }
}

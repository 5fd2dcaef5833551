/*
 * Adapts a send action into a click handler that calls it once per click.
 */
package com.ralmevio.community.ui.social

// Forwards the send button click to the send action.
internal class PmScreenSendClick(private val doSend: () -> Unit) : () -> Unit {
    override fun invoke() {
        doSend()
    }
}

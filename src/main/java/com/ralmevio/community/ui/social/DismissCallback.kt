/*
 * Wraps onDismiss so that invoking it simply forwards to that callback.
 */
package com.ralmevio.community.ui.social

internal class DismissCallback(private val onDismiss: () -> Unit) : () -> Unit {
    override fun invoke() { onDismiss() }
}

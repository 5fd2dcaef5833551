/*
 * Shared stateless callback that ignores its invocation and does nothing.
 */
package com.ralmevio.community.ui.social

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}

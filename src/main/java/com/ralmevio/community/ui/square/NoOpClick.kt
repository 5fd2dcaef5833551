/*
 * Provides a click handler that does nothing.
 */
package com.ralmevio.community.ui.square

private object NoOpClick : () -> Unit {
    /**
     * Calling it has no effect.
     */
    override fun invoke() {}
}

/*
 * Singleton click callback that does nothing when invoked.
 */
package com.ralmevio.community.ui.mine

object NoOpClick : () -> Unit {
    override fun invoke() {
    }
}

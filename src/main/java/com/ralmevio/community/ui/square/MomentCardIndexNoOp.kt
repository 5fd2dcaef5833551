/*
 * Shared do-nothing (Int) -> Unit handler that ignores whatever index it receives.
 */
package com.ralmevio.community.ui.square

internal object MomentCardIndexNoOp : (Int) -> Unit {
    override fun invoke(index: Int) {}
}

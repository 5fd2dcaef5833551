/*
 * Shared do-nothing click handler, a single object usable wherever a () -> Unit is expected.
 */
package com.ralmevio.community.ui.square

internal object MomentCardNoOp : () -> Unit {
    override fun invoke() {}
}

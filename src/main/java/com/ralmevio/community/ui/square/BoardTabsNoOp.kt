/*
 * Function object that does nothing when called, filling a required no-argument callback.
 */
package com.ralmevio.community.ui.square

private object BoardTabsNoOp : () -> Unit {
    override fun invoke() {}
}

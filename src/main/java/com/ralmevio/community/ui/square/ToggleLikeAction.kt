/*
 * Binds one moment and forwards it to vm.toggleLike as a no-argument callback.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.MomentOut

class ToggleLikeAction(
    private val vm: SquareViewModel,
    private val m: MomentOut
) : () -> Unit {
    override fun invoke() {
        vm.toggleLike(m)
    }
}

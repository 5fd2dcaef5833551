/*
 * No-argument callback that asks the view model to delete the bound moment by its id.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.MomentOut

class DeleteMomentAction(
    private val vm: SquareViewModel,
    private val m: MomentOut
) : () -> Unit {
    override fun invoke() {
        vm.deleteMoment(m.id)
    }
}

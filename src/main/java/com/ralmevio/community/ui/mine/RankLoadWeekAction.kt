/*
 * A no-argument callback that asks the view model to load the "week" range.
 */
package com.ralmevio.community.ui.mine

private class RankLoadWeekAction(private val vm: RankViewModel) : () -> Unit {
    override fun invoke() = vm.load(range = "week")
}

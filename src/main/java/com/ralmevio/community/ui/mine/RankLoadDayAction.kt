/*
 * A no-argument callback that asks the view model to load the "day" range.
 */
package com.ralmevio.community.ui.mine

private class RankLoadDayAction(private val vm: RankViewModel) : () -> Unit {
    override fun invoke() = vm.load(range = "day")
}

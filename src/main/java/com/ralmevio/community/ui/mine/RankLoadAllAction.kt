/*
 * A no-argument callback that asks the view model to load the "all" range.
 */
package com.ralmevio.community.ui.mine

private class RankLoadAllAction(private val vm: RankViewModel) : () -> Unit {
    override fun invoke() = vm.load(range = "all")
}

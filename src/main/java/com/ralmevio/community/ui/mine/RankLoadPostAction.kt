/*
 * A no-argument callback that asks the view model to load the "post" ranking type.
 */
package com.ralmevio.community.ui.mine

private class RankLoadPostAction(private val vm: RankViewModel) : () -> Unit {
    override fun invoke() = vm.load(type = "post")
}

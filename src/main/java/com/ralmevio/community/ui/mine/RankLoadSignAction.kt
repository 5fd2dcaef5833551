/*
 * A no-argument callback that asks the view model to load the "sign" ranking type.
 */
package com.ralmevio.community.ui.mine

private class RankLoadSignAction(private val vm: RankViewModel) : () -> Unit {
    override fun invoke() = vm.load(type = "sign")
}

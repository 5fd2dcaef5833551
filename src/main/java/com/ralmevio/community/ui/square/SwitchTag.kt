/*
 * Callback passing the chosen tag string straight to the view model's switchTag.
 */
package com.ralmevio.community.ui.square

private class SwitchTag(
    private val vm: SquareViewModel,
) : (String) -> Unit {
    override fun invoke(it: String) {
        vm.switchTag(it)
    }
}

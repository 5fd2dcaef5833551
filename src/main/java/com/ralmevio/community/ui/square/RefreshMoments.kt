/*
 * Callback that forwards each invocation to the view model's refresh().
 */
package com.ralmevio.community.ui.square

private class RefreshMoments(
    private val vm: SquareViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.refresh()
    }
}

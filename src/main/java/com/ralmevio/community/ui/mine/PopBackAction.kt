/*
 * Wraps a navigation controller so that invoking it pops the back stack.
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class PopBackAction(
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
        nav.popBackStack()
    }
}

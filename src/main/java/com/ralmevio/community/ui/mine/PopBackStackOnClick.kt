/*
 * Click callback that pops the top destination off the navigation controller's back stack.
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class PopBackStackOnClick(private val nav: NavController) : () -> Unit {
    override fun invoke() {
        nav.popBackStack()
    }
}

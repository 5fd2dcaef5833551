/*
 * Pops the top destination off the navigation back stack when invoked.
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class PopBackStackAction(private val nav: NavController) : () -> Unit {
    override fun invoke() { nav.popBackStack() }
}

/*
 * Function object that pops the navigation back stack when invoked.
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

class PopBackStackAction(private val nav: NavController) : Function0<Unit> {
    override fun invoke() {
        nav.popBackStack()
    }
}

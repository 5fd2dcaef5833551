/*
 * Callback that pops the top destination off the back stack, ignoring the result.
 */
package com.ralmevio.community.ui.appstore

import androidx.navigation.NavController

class PopBackStackAction(private val nav: NavController) : () -> Unit {
    override fun invoke() { nav.popBackStack() }
}

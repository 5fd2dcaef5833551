/*
 * Callback that pops the current destination off the back stack.
 */
package com.ralmevio.community.ui.social

import androidx.navigation.NavController

class PopBackAction(private val nav: NavController) : () -> Unit {
    override fun invoke() {
        nav.popBackStack()
    }
}

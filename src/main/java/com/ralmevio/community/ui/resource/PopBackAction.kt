/*
 * Pops the navigation back stack once each time it is invoked.
 */
package com.ralmevio.community.ui.resource

import androidx.navigation.NavController

internal class PopBackAction(
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
        nav.popBackStack()
    }
}

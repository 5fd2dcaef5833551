/*
 * Click handler that pops the current destination off the NavController's back stack.
 */
package com.ralmevio.community.ui.square

import androidx.navigation.NavController

internal class ChannelScreenNavBack(
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
        nav.popBackStack()
    }
}

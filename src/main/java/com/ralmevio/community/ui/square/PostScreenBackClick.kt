/*
 * Click handler that pops the top entry off the given back stack.
 */
package com.ralmevio.community.ui.square

import androidx.navigation.NavController

internal class PostScreenBackClick(private val nav: NavController) : () -> Unit {
    override fun invoke() { nav.popBackStack() }
}

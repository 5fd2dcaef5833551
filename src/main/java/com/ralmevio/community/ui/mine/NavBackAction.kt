/*
 * Click handler that pops the back stack of the given NavController.
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class NavBackAction(private val nav: NavController) : () -> Unit { override fun invoke() { nav.popBackStack() } }

/*
 * Callback that pops the back stack; PostScreenSubmitClick hands it to vm.submit.
 */
package com.ralmevio.community.ui.square

import androidx.navigation.NavController

internal class PostScreenSubmitDone(private val nav: NavController) : () -> Unit {
    override fun invoke() { nav.popBackStack() }
}

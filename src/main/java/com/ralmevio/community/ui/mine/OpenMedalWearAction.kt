/*
 * Navigates to the "medal_wear" route when invoked, usable as a click callback.
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class OpenMedalWearAction(private val nav: NavController) : () -> Unit {
    override fun invoke() {
        nav.navigate("medal_wear")
    }
}

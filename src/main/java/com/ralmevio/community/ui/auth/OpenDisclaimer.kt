/*
 * Navigates the given controller to the disclaimer route each time it is invoked.
 */
package com.ralmevio.community.ui.auth

import androidx.navigation.NavController

internal class OpenDisclaimer(private val nav: NavController) : () -> Unit {
    override fun invoke() {
        nav.navigate("legal/disclaimer")
    }
}

/*
 * Navigates the given controller to the privacy route each time it is invoked.
 */
package com.ralmevio.community.ui.auth

import androidx.navigation.NavController

internal class OpenPrivacyPolicy(private val nav: NavController) : () -> Unit {
    override fun invoke() {
        nav.navigate("legal/privacy")
    }
}

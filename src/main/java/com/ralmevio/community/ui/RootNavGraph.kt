/*
 * Registers the root-level login and legal routes that sit outside the tabs, using the held
 * controller for back navigation.
 */
package com.ralmevio.community.ui

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.ralmevio.community.ui.auth.LoginScreen
import com.ralmevio.community.ui.legal.LegalScreen
import com.ralmevio.community.ui.legal.LegalType

/** Root 级非 tab 目的地 */
internal class RootNavGraph(private val nav: NavHostController) : (NavGraphBuilder) -> Unit {
    override fun invoke(navHost: NavGraphBuilder) {
        // The login screen gets syncLoginState as a callback.
        navHost.composable("login") { LoginScreen(nav, ::syncLoginState) }
        // Both legal routes use one screen and differ only in the type passed.
        navHost.composable("legal/privacy") { LegalScreen({ nav.popBackStack() }, LegalType.PRIVACY) }
        navHost.composable("legal/disclaimer") { LegalScreen({ nav.popBackStack() }, LegalType.DISCLAIMER) }
    }
}

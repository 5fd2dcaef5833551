/*
 * A NavController wrapped as a no-argument function that opens "accounts".
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class MineTabAccountsNavAction(
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("accounts")
    }
}

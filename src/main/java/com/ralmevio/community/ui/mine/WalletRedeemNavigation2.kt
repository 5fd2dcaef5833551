/*
 * Callback usable wherever a no-argument function is expected; invoking it navigates to "redeem".
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class WalletRedeemNavigation2(
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        navController.navigate("redeem")
    }
}

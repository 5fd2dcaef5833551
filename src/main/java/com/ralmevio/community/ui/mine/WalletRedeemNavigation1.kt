/*
 * Function object that navigates to the "redeem" route each time it is invoked.
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class WalletRedeemNavigation1(
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        navController.navigate("redeem")
    }
}

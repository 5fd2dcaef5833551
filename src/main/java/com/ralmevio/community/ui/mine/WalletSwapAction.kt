/*
 * Navigates to the "swap" route when invoked, as a no-argument click handler.
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class WalletSwapAction(
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
            nav.navigate("swap")
        }
}

/*
 * A no-argument function that navigates its held NavController to "delete_account".
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class MineTabDeleteAccountNavAction(
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("delete_account")
    }
}

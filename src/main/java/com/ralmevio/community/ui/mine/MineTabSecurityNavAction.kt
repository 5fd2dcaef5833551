/*
 * A no-argument function that navigates its held NavController to "security".
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class MineTabSecurityNavAction(
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("security")
    }
}

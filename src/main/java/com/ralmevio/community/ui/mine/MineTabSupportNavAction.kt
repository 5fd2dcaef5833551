/*
 * A no-argument function that navigates its held NavController to "support".
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class MineTabSupportNavAction(
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("support")
    }
}

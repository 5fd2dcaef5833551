/*
 * A no-argument function that navigates its held NavController to "level".
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class MineTabLevelNavAction(
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("level")
    }
}

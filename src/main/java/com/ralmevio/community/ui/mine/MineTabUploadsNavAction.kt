/*
 * A no-argument function that navigates its held NavController to "app_mine".
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class MineTabUploadsNavAction(
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("app_mine")
    }
}

/*
 * Callable that navigates the given controller to the "medal_shop" route when invoked.
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

class NavToMedalShop(private val nav: NavController) : () -> Unit {
    override operator fun invoke() {
        nav.navigate(route = "medal_shop")
    }
}

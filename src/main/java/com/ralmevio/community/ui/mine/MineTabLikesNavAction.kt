/*
 * A no-argument function that navigates its held NavController to "my_likes".
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class MineTabLikesNavAction(
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("my_likes")
    }
}

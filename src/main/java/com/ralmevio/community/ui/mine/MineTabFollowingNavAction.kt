/*
 * Calling this navigates the held NavController to "follow_list/following", the following list.
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class MineTabFollowingNavAction(
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("follow_list/following")
    }
}

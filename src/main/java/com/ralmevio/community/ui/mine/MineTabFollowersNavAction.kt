/*
 * Calling this navigates the held NavController to "follow_list/followers", the followers list.
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

internal class MineTabFollowersNavAction(
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("follow_list/followers")
    }
}

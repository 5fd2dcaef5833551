/*
 * Callback that navigates to the "rank" route on every invocation.
 */
package com.ralmevio.community.ui.square

import androidx.navigation.NavController

private class NavigateToRank(
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("rank")
    }
}

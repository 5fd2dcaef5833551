/*
 * Callback that navigates to the "post" route each time it runs.
 */
package com.ralmevio.community.ui.square

import androidx.navigation.NavController

private class NavigateToPost(
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("post")
    }
}

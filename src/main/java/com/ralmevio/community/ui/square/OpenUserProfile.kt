/*
 * Navigates to the user route for the id the caller passes: 7 gives "user/7".
 */
package com.ralmevio.community.ui.square

import androidx.navigation.NavController

class OpenUserProfile(
    private val nav: NavController
) : (Int) -> Unit {
    override fun invoke(uid: Int) {
        nav.navigate("user/$uid")
    }
}

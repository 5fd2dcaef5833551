/*
 * Callback that opens the user route for a peer; ids of zero or below are ignored.
 */
package com.ralmevio.community.ui.social

import androidx.navigation.NavController

class OpenUserAction(private val peerId: Int, private val nav: NavController) : () -> Unit {
    override fun invoke() {
        if (peerId > 0) nav.navigate("user/$peerId")
    }
}

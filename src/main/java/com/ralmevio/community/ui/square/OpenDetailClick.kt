/*
 * Opens the detail route for one captured moment.
 */
package com.ralmevio.community.ui.square

import androidx.navigation.NavController

import com.ralmevio.community.data.MomentOut

internal class OpenDetailClick(
    private val nav: NavController,
    private val moment: MomentOut,
) : () -> Unit {
    override fun invoke() {
        // Id 42 gives the route "detail/42".
        nav.navigate("detail/${moment.id}")
    }
}

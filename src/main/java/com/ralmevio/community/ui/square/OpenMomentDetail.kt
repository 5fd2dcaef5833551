/*
 * Callback that navigates to a route built from the bound moment's id: id 42 gives "detail/42".
 */
package com.ralmevio.community.ui.square

import androidx.navigation.NavController

import com.ralmevio.community.data.MomentOut

class OpenMomentDetail(
    private val nav: NavController,
    private val m: MomentOut
) : () -> Unit {
    override fun invoke() {
        nav.navigate("detail/${m.id}")
    }
}

/*
 * When invoked, navigates to a detail route built from the held app's id, such as app_detail/42.
 */
package com.ralmevio.community.ui.common

import androidx.navigation.NavController
import com.ralmevio.community.data.AppOut

internal class CategoryScreenAppDetail(
    private val nav: NavController,
    private val app: AppOut
) : () -> Unit {
    override fun invoke() {
        nav.navigate("app_detail/${app.id}")
    }
}

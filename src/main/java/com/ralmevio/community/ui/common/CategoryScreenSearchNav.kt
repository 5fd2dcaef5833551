/*
 * When invoked, navigates to the resource search route if isResource is true, and otherwise to the
 * app search route.
 */
package com.ralmevio.community.ui.common

import androidx.navigation.NavController

internal class CategoryScreenSearchNav(
    private val nav: NavController,
    private val isResource: Boolean
) : () -> Unit {
    override fun invoke() {
        nav.navigate(if (isResource) "resource_search" else "app_search")
    }
}

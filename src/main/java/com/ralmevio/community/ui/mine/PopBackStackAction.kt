/*
 * Pops the top destination off the navigation back stack when invoked, so a screen can pass
 * navigating back as a plain no-argument callback.
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

// 返回上一页
internal class PopBackStackAction(private val nav: NavController) : () -> Unit {
    override fun invoke() { nav.popBackStack() }
}

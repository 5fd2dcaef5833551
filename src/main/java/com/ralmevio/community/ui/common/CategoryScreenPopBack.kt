/*
 * When invoked with no arguments, pops the NavController's back stack.
 */
package com.ralmevio.community.ui.common

import androidx.navigation.NavController

internal class CategoryScreenPopBack(private val nav: NavController) : () -> Unit {
    override fun invoke() { nav.popBackStack() }
}

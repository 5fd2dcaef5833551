/*
 * Callable that closes the current screen by popping the navigation back stack.
 */
package com.ralmevio.community.ui.mine

import androidx.navigation.NavController

private class WallpaperNavBack(
	private val nav: NavController,
) : () -> Unit {
	override fun invoke() {
		nav.popBackStack()
	}
}

/*
 * Builds a tab click handler that does nothing when that tab is already current.
 */
package com.ralmevio.community.ui

import androidx.navigation.NavHostController

/** tab 导航回调 */
internal fun TabNavigationAction(currentRoute: String?, tab: TabItem, nav: NavHostController): () -> Unit {
    return {
        if (currentRoute != tab.route) {
            nav.navigate(tab.route) {
                // Saving state on pop and restoring it keeps each tab's back stack when switching
                // tabs.
                popUpTo("square") { saveState = true }; launchSingleTop = true; restoreState = true
            }
        }
    }
}

/*
 * Root composable that blocks the whole UI behind a one-time forced-update check, then shows
 * either a login-only navigation graph or the main scaffold, depending on the app-wide login
 * state. The update check writes into two remembered states. While needUpdate is true, only the
 * update dialog is composed.
 */
package com.ralmevio.community.ui

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ralmevio.community.BuildConfig
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.VersionInfo
import com.ralmevio.community.ui.common.edgeSwipeToOpenDrawer
import com.ralmevio.community.ui.mine.ForceUpdateDialog

val RalmevioRootContent: @Composable () -> Unit = {
    val needUpdate = remember { mutableStateOf(false) }
    val versionInfo = remember { mutableStateOf<VersionInfo?>(null) }
    LaunchedEffect(Unit) { checkForceUpdate(versionInfo, needUpdate) }
    if (needUpdate.value) {
        ForceUpdateDialog(versionInfo.value, BuildConfig.VERSION_NAME)
    } else {
        // This controller is created only in this branch, so it is dropped if needUpdate later
        // becomes true.
        val navController = rememberNavController()
        val navBackStackEntry by navController.currentBackStackEntryAsState()
        val currentRoute = navBackStackEntry?.destination?.route
        // The bottom bar is visible only on tab routes. A null route, before the first destination
        // resolves, hides it.
        val showBottomBar = TABS.map { it.route }.contains(currentRoute)

        val loginState = RalmevioApp.loginState
        LaunchedEffect(Unit) { syncLoginState() }
        if (!loginState.value) {
            // 未登录：只显示登录页
            NavHost(navController = navController, startDestination = "login", builder = RootNavGraph(navController))
        } else {
            // The same navController feeds the scaffold's bottom bar and its content, so tab
            // clicks and the nav graph share one back stack.
            Scaffold(modifier = Modifier.edgeSwipeToOpenDrawer(), bottomBar = bottomBarContent(showBottomBar, currentRoute, navController), content = { RalmevioRootNavContent(navController).invoke(it) })
        }
    }
}

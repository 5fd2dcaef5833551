/*
 * Defines the four bottom tabs and builds the bottom navigation bar as a composable lambda. The
 * caller decides whether the bar is visible through show and passes in the current route. An item
 * is marked selected when that route equals the tab's route string. Its click handler comes from
 * TabNavigationAction, given the current route, the tab and the controller.
 */
package com.ralmevio.community.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavHostController

/** 底部 tab 项 */
class TabItem(val route: String, val label: String, val icon: ImageVector)

/** 底部 tab：广场 / 应用 / 消息 / 我的 */
val TABS: List<TabItem> = listOf(
    TabItem("square", "广场", Icons.Filled.Home),
    TabItem("appstore", "应用", Icons.Filled.Apps),
    TabItem("chat", "消息", Icons.Filled.Chat),
    TabItem("mine", "我的", Icons.Filled.Person),
)

/** 底部导航栏；只在当前路由是 tab 时显示 */
fun bottomBarContent(show: Boolean, currentRoute: String?, nav: NavHostController): @Composable () -> Unit = {
    if (show) {
        // Nothing is drawn when show is false, so the bar is absent from the layout rather than
        // hidden.
        NavigationBar {
            // Items appear in TABS list order: square, appstore, chat, mine.
            TABS.forEach { tab ->
                NavigationBarItem(
                    selected = currentRoute == tab.route,
                    onClick = TabNavigationAction(currentRoute, tab, nav),
                    icon = { TabIcon(tab) },
                    label = { Text(tab.label) },
                )
            }
        }
    }
}

package com.ralmevio.community.testing

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
import com.ralmevio.community.MainActivity
import com.ralmevio.community.data.GlobalNav

/**
 * 测试用：像用户一样启动 MainActivity（登录门、标签栏、App 的 NavHost），等广场首页出现后
 * 打开 route；返回 App 的 NavHost 控制器（读当前路由用）。先登录（TestBackend.loginNewUser）再调用。
 */
fun ComposeTestRule.openRoute(route: String): NavController {
    ActivityScenario.launch(MainActivity::class.java)
    waitUntil(30_000) { GlobalNav.nav?.currentDestination?.route == "square" }
    val nav = GlobalNav.nav!!
    if (route != "square") runOnUiThread { nav.navigate(route) }
    waitForIdle()
    return nav
}

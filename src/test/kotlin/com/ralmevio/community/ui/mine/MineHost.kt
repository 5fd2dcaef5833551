package com.ralmevio.community.ui.mine

import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

/** 测试用：NavHost 承载「我的」各页，其余路由只显示 "route:xxx"；返回当前路由的读取函数 */
fun ComposeContentTestRule.hostMine(start: String): () -> String? {
    var nav: NavHostController? = null
    setContent {
        val n = rememberNavController().also { nav = it }
        NavHost(n, startDestination = start) {
            composable("mine") { MineTab(n) }
            composable("security") { SecurityScreenV2(n) }
            composable("settings") { SettingsScreen(n) }
            composable("about") { AboutScreen(n) }
            composable("diag_log") { DiagLogScreen(n) }
            composable("delete_account") { DeleteAccountScreen(n) }
            composable("edit_profile") { EditProfileScreen(n) }
            composable("accounts") { AccountsScreen(n) }
            composable("level") { LevelScreen(n) }
            composable("support") { SupportScreen(n) }
            for (r in listOf("square", "vip", "wallet", "my_moments",
                "my_likes", "app_mine", "follow_list/{type}", "detail/{id}")) composable(r) { Text("route:$r") }
        }
    }
    return { nav?.currentDestination?.route }
}

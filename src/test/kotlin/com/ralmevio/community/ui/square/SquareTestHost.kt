package com.ralmevio.community.ui.square

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ralmevio.community.ui.channelDetailContent
import com.ralmevio.community.ui.channelsContent
import com.ralmevio.community.ui.detailContent
import com.ralmevio.community.ui.notificationsContent
import com.ralmevio.community.ui.postContent
import com.ralmevio.community.ui.searchContent
import com.ralmevio.community.ui.squareContent

/** 测试用 NavHost：按 RalmevioRootNavContent 的写法注册广场区的路由；nav 回传给测试。 */
@Composable
fun SquareTestHost(start: String, onNav: (NavHostController) -> Unit = {}) {
    val nav = rememberNavController()
    onNav(nav)
    NavHost(nav, startDestination = start) {
        composable("home") { Text("home") }
        composable("square") { squareContent(nav) }
        composable("post?channelId={channelId}", arguments = listOf(navArgument("channelId") { type = NavType.IntType; defaultValue = 0 })) { postContent(nav) }
        composable("channels") { channelsContent(nav) }
        composable("notifications") { notificationsContent(nav) }
        composable("search") { searchContent(nav) }
        composable("channel_detail/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) { channelDetailContent(nav) }
        composable("detail/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { detailContent(nav) }
        composable("user/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) { e -> Text("user page ${e.arguments?.getInt("id")}") }
    }
}

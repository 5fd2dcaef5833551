package com.ralmevio.community.ui.appstore

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ralmevio.community.data.AppCreateIn
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.ui.appDetailContent
import com.ralmevio.community.ui.appMineContent
import com.ralmevio.community.ui.appSearchContent
import com.ralmevio.community.ui.appUploadContent
import com.ralmevio.community.ui.appstoreContent
import com.ralmevio.community.ui.resourceDetailContent
import com.ralmevio.community.ui.resourceMineContent
import com.ralmevio.community.ui.resourceSearchContent
import com.ralmevio.community.ui.resourceUploadContent
import kotlinx.coroutines.runBlocking

/** 测试用 NavHost：按 RalmevioRootNavContent 的写法注册应用商店与资源的路由；nav 回传给测试。 */
@Composable
fun AppResTestHost(start: String = "home", onNav: (NavHostController) -> Unit = {}) {
    val nav = rememberNavController()
    onNav(nav)
    NavHost(nav, startDestination = start) {
        composable("home") { Text("home") }
        composable("appstore") { appstoreContent(nav) }
        composable("app_detail/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { appDetailContent(nav) }
        composable("app_upload") { appUploadContent(nav) }
        composable("app_mine") { appMineContent(nav) }
        composable("app_search") { appSearchContent(nav) }
        composable("resource_detail/{id}") { resourceDetailContent(nav) }
        composable("resource_search") { resourceSearchContent(nav) }
        composable("resource_upload") { resourceUploadContent(nav) }
        composable("resource_mine") { resourceMineContent(nav) }
        composable("downloads") { Text("downloads page") }
        composable("user/{id}") { e -> Text("user page ${e.arguments?.getString("id")}") }
    }
}

/** 当前登录用户上传一个外链应用，测试代码直接在桩服务上审核通过 */
fun approvedApp(name: String, category: String = "工具", needPermission: Boolean = false): AppOut {
    val a = runBlocking { Repo.api.createApp(AppCreateIn(name, version = "1.0", summary = "$name 简介", category = category, extLink = "https://example.org/$name.apk")) }
    TestBackend.server.row("apps", a.id).apply { put("status", "approved"); put("need_permission", needPermission) }
    return a
}

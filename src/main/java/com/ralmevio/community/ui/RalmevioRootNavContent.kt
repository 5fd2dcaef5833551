/*
 * Builds the app's whole navigation graph as a composable function object that takes scaffold
 * padding and maps each string route to a screen composable. Every screen gets the same
 * NavHostController, so screens move to one another by calling navigate with these route strings.
 * Some routes declare typed path or query arguments, and a screen reads them from its back stack
 * entry. Each call to invoke first stores the controller in GlobalNav and then builds the NavHost,
 * which starts on "square".
 */
package com.ralmevio.community.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.ralmevio.community.data.GlobalNav
import com.ralmevio.community.ui.chat.ChatTab
import com.ralmevio.community.ui.social.FollowScreen
import com.ralmevio.community.ui.social.PmScreen

class RalmevioRootNavContent(
    private val navController: NavHostController
) : @Composable (PaddingValues) -> Unit {

    @Composable
    override fun invoke(padding: PaddingValues) {
        // 供全局侧边栏导航
        GlobalNav.nav = navController
        NavHost(
            navController = navController,
            startDestination = "square",
            modifier = Modifier.padding(padding)
        ) {
            composable("square") { squareContent(navController) }
            composable("appstore") { appstoreContent(navController) }
            composable("user/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) {
                userContent(navController)
            }
            composable(
                "pm/{id}?name={name}",
                arguments = listOf(
                    navArgument("id") { type = NavType.IntType },
                    navArgument("name") { type = NavType.StringType; defaultValue = "" }
                )
            ) { entry ->
                val uid = entry.arguments?.getInt("id") ?: 0
                // The id is a required path segment, so the 0 fallback applies only when the
                // arguments bundle is null. The name is an optional query with a default of "":
                // "pm/7?name=Ann" gives 7 and "Ann", while "pm/7" gives 7 and "".
                val uname = entry.arguments?.getString("name") ?: ""
                PmScreen(navController, uid, uname)
            }
            composable("follow_list/{type}") { entry ->
                val ft = entry.arguments?.getString("type") ?: "following"
                FollowScreen(navController, ft)
            }
            composable("chat") { ChatTab(navController) }
            composable("mine") { mineContent(navController) }
            composable(
                "post?channelId={channelId}",
                arguments = listOf(navArgument("channelId") {
                    // Because of this default, a bare "post" route matches with channelId 0, and
                    // "post?channelId=12" gives 12.
                    type = NavType.IntType; defaultValue = 0
                })
            ) { postContent(navController) }
            composable("channels") { channelsContent(navController) }
            composable("notifications") { notificationsContent(navController) }
            composable("search") { searchContent(navController) }
            composable(
                "channel_detail/{id}",
                arguments = listOf(navArgument("id") { type = NavType.IntType })
            ) { channelDetailContent(navController) }
            composable("app_upload") { appUploadContent(navController) }
            composable("app_mine") { appMineContent(navController) }
            composable("my_moments") { myMomentsContent(navController) }
            composable("my_likes") { myLikesContent(navController) }
            composable("security") { securityContent(navController) }
            composable("settings") { settingsContent(navController) }
            composable("about") { aboutContent(navController) }
            composable("diag_log") { diagLogContent(navController) }
            composable("support") { supportContent(navController) }
            composable("edit_profile") { editProfileContent(navController) }
            composable("accounts") { accountsContent(navController) }
            composable("vip") { vipContent(navController) }
            composable("level") { levelContent(navController) }
            composable("delete_account") { deleteAccountContent(navController) }
            // The id here is a String, while user, channel_detail and tool_use declare Int ids, so
            // callers must build each route with the matching kind of value.
            composable("app_detail/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { appDetailContent(navController) }
            composable("detail/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { detailContent(navController) }
            composable("legal/privacy") { privacyContent(navController) }
            composable("legal/disclaimer") { disclaimerContent(navController) }
            // appres: app search and the resource screens that existing buttons open
            composable("app_search") { appSearchContent(navController) }
            // With no arguments list, id is read as a string, the same as in follow_list.
            composable("resource_detail/{id}") { resourceDetailContent(navController) }
            composable("resource_search") { resourceSearchContent(navController) }
            composable("resource_upload") { resourceUploadContent(navController) }
            composable("resource_mine") { resourceMineContent(navController) }
            // auth
            composable("scan?from={from}", arguments = listOf(navArgument("from") { type = NavType.StringType; defaultValue = "" })) {
                scanContent(navController)
            }
            // vip
            composable("wallet") { walletContent(navController) }
            composable("swap") { swapContent(navController) }
            composable("redeem") { redeemContent(navController) }
            composable("coin") { coinContent(navController) }
            composable("medal_shop") { medalShopContent(navController) }
            composable("personalize") { personalizeContent(navController) }
            composable("downloads") { downloadsContent(navController) }
            // mine
            composable("rank") { rankContent(navController) }
            // square
            composable("tools_manage") { toolUploadContent(navController) }
            composable("tool_use/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) { toolWebContent(navController) }
            // ── square2：板块列表 ChannelsTab ──
            composable("channels_tab") { com.ralmevio.community.ui.square.ChannelsTab(navController) }
            // vip2
            composable("medal_wear") { medalWearContent(navController) }
            // 侧边栏：头像行 → 个人资料页；「我的收藏」→ 我的点赞（此版本没有收藏页）
            composable("my_profile") { editProfileContent(navController) }
            // This route and "my_likes" render the same composable, and "my_profile" shares one
            // with "edit_profile", so a change to either screen shows up under both of its routes.
            composable("my_favorites") { myLikesContent(navController) }
        }
    }
}

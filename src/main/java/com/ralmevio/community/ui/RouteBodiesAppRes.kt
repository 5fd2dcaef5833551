/*
 * Route bodies of the app store and resource screens, called by RalmevioRootNavContent. Each reads
 * its route arguments from the current back stack entry.
 */
package com.ralmevio.community.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ralmevio.community.ui.appstore.AppDetailScreen
import com.ralmevio.community.ui.appstore.AppMineScreen
import com.ralmevio.community.ui.appstore.AppSearchScreen
import com.ralmevio.community.ui.appstore.AppStoreTab
import com.ralmevio.community.ui.appstore.AppUploadScreen
import com.ralmevio.community.ui.resource.ResourceDetailScreen
import com.ralmevio.community.ui.resource.ResourceMineScreen
import com.ralmevio.community.ui.resource.ResourceSearchScreen
import com.ralmevio.community.ui.resource.ResourceUploadScreen

/** 路由参数 id：声明为字符串或整数都能读出 */
private fun NavHostController.argId(): Int =
    currentBackStackEntry?.arguments?.let { a -> a.getString("id")?.toIntOrNull() ?: a.getInt("id") } ?: 0

/** appstore：应用商店 Tab */
@Composable
fun appstoreContent(nav: NavHostController) = AppStoreTab(nav)

/** app_detail/{id}：应用详情 */
@Composable
fun appDetailContent(nav: NavHostController) = AppDetailScreen(nav, nav.argId())

/** app_upload：上传应用 */
@Composable
fun appUploadContent(nav: NavHostController) = AppUploadScreen(nav)

/** app_mine：我上传的应用 */
@Composable
fun appMineContent(nav: NavHostController) = AppMineScreen(nav)

/** app_search：搜索应用 */
@Composable
fun appSearchContent(nav: NavHostController) = AppSearchScreen(nav)

/** resource_detail/{id}：资源详情 */
@Composable
fun resourceDetailContent(nav: NavHostController) = ResourceDetailScreen(nav, nav.argId())

/** resource_search：搜索资源 */
@Composable
fun resourceSearchContent(nav: NavHostController) = ResourceSearchScreen(nav)

/** resource_upload：上传资源（我的资源页右上角） */
@Composable
fun resourceUploadContent(nav: NavHostController) = ResourceUploadScreen(nav)

/** resource_mine：我的资源 */
@Composable
fun resourceMineContent(nav: NavHostController) = ResourceMineScreen(nav)

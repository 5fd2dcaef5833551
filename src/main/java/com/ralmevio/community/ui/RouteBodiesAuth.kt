package com.ralmevio.community.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ralmevio.community.ui.scan.ScanScreen
import com.ralmevio.community.ui.social.UserProfileScreen

/* 登录后的社交 / 扫码路由的页面入口，由 RalmevioRootNavContent 调用。 */

/** 路由 user/{id}：用户主页 */
@Composable fun userContent(nav: NavHostController) =
    UserProfileScreen(nav, nav.currentBackStackEntry?.arguments?.getInt("id") ?: 0)

/** 路由 scan?from={from}：扫一扫（钱包等入口） */
@Composable fun scanContent(nav: NavHostController) = ScanScreen(nav)

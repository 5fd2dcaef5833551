package com.ralmevio.community.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ralmevio.community.ui.mine.AboutScreen
import com.ralmevio.community.ui.mine.AccountsScreen
import com.ralmevio.community.ui.mine.DeleteAccountScreen
import com.ralmevio.community.ui.mine.DiagLogScreen
import com.ralmevio.community.ui.mine.EditProfileScreen
import com.ralmevio.community.ui.mine.LevelScreen
import com.ralmevio.community.ui.mine.MineTab
import com.ralmevio.community.ui.mine.MyLikesScreen
import com.ralmevio.community.ui.mine.MyMomentsScreen
import com.ralmevio.community.ui.mine.RankScreen
import com.ralmevio.community.ui.mine.SecurityScreenV2
import com.ralmevio.community.ui.mine.SettingsScreen
import com.ralmevio.community.ui.mine.SupportScreen

/* 「我的」相关路由的页面入口，由 RalmevioRootNavContent 调用。 */

/** 路由 mine：我的 */
@Composable fun mineContent(nav: NavHostController) = MineTab(nav)

/** 路由 security：安全设置 */
@Composable fun securityContent(nav: NavHostController) = SecurityScreenV2(nav)

/** 路由 settings：设置 */
@Composable fun settingsContent(nav: NavHostController) = SettingsScreen(nav)

/** 路由 edit_profile：编辑资料 */
@Composable fun editProfileContent(nav: NavHostController) = EditProfileScreen(nav)

/** 路由 accounts：账号管理 */
@Composable fun accountsContent(nav: NavHostController) = AccountsScreen(nav)

/** 路由 level：等级中心 */
@Composable fun levelContent(nav: NavHostController) = LevelScreen(nav)

/** 路由 rank：排行榜 */
@Composable fun rankContent(nav: NavHostController) = RankScreen(nav)

/** 路由 about：关于与更新 */
@Composable fun aboutContent(nav: NavHostController) = AboutScreen(nav)

/** 路由 support：客服中心 */
@Composable fun supportContent(nav: NavHostController) = SupportScreen(nav)

/** 路由 diag_log：诊断日志 */
@Composable fun diagLogContent(nav: NavHostController) = DiagLogScreen(nav)

/** 路由 delete_account：注销账号 */
@Composable fun deleteAccountContent(nav: NavHostController) = DeleteAccountScreen(nav)

/** 路由 my_moments：我的帖子 */
@Composable fun myMomentsContent(nav: NavHostController) = MyMomentsScreen(nav)

/** 路由 my_likes：我的点赞 */
@Composable fun myLikesContent(nav: NavHostController) = MyLikesScreen(nav)

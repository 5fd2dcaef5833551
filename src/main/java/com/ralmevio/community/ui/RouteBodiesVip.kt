package com.ralmevio.community.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ralmevio.community.ui.mine.AccountScreen
import com.ralmevio.community.ui.mine.DownloadManagerScreen
import com.ralmevio.community.ui.mine.MedalShopScreen
import com.ralmevio.community.ui.mine.PersonalizeScreen
import com.ralmevio.community.ui.mine.RedeemScreen
import com.ralmevio.community.ui.mine.SwapScreen
import com.ralmevio.community.ui.mine.VipScreenV2
import com.ralmevio.community.ui.mine.WalletScreen

/** vip：会员中心 */
@Composable
fun vipContent(nav: NavHostController) = VipScreenV2(nav)

/** wallet：我的钱包 */
@Composable
fun walletContent(nav: NavHostController) = WalletScreen(nav)

/** swap：金币 ↔ 小德币 */
@Composable
fun swapContent(nav: NavHostController) = SwapScreen(nav)

/** redeem：卡密兑换 */
@Composable
fun redeemContent(nav: NavHostController) = RedeemScreen(nav)

/** coin：通宝中心 */
@Composable
fun coinContent(nav: NavHostController) = AccountScreen(nav)

/** medal_shop：勋章商店 */
@Composable
fun medalShopContent(nav: NavHostController) = MedalShopScreen(nav)

/** personalize：个性装扮 */
@Composable
fun personalizeContent(nav: NavHostController) = PersonalizeScreen(nav)

/** downloads：下载管理 */
@Composable
fun downloadsContent(nav: NavHostController) = DownloadManagerScreen(nav)

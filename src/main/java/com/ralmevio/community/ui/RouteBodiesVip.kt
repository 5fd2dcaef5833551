package com.ralmevio.community.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ralmevio.community.ui.mine.VipScreenV2

/** vip：会员中心 */
@Composable
fun vipContent(nav: NavHostController) = VipScreenV2(nav)

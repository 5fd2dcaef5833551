package com.ralmevio.community.ui.mine

import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ralmevio.community.ui.*

/** 测试用：NavHost 承载 vip 区的路由体（与 RalmevioRootNavContent 的 // vip 块相同），其余路由显示 "route:xxx" */
fun ComposeContentTestRule.hostVip(start: String): () -> String? {
    var nav: NavHostController? = null
    setContent {
        val n = rememberNavController().also { nav = it }
        NavHost(n, startDestination = start) {
            composable("vip") { vipContent(n) }
            composable("wallet") { walletContent(n) }
            composable("swap") { swapContent(n) }
            composable("redeem") { redeemContent(n) }
            composable("coin") { coinContent(n) }
            composable("medal_shop") { medalShopContent(n) }
            composable("personalize") { personalizeContent(n) }
            composable("downloads") { downloadsContent(n) }
            for (r in listOf("medal_wear", "scan?from={from}")) composable(r) { Text("route:$r") }
        }
    }
    return { nav?.currentDestination?.route }
}

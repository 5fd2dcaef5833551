/*
 * Covers buying VIP, the VIP page background, the wallet, the coin centre, card redemption and the
 * coin/XD swap, each reached by route against the stub server. Balances are set on the server, the
 * screen is driven, and results are read back from the server's user record as coin cents and XD.
 * Links that leave the app are caught by reading the started-activity intents that Robolectric
 * records on the application.
 */
package com.ralmevio.community.ui.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavController
import androidx.test.core.app.ApplicationProvider
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.VipBuyIn
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.waitText
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import com.ralmevio.community.testing.SNACKBAR_WAIT_MS
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** VIP / 钱包 / 通宝中心 / 兑换 / 互换：经 App 的路由打开，对桩服务操作 */
@RunWith(RobolectricTestRunner::class)
class VipWalletTest {
    @get:Rule val compose = AppComposeRule()

    /**
     * Server-side user record; the !! fails fast on an unknown name.
     */
    private fun user(name: String) = TestBackend.server.userByName(name)!!
    /**
     * Waits up to 10 s for the NavController to reach route r.
     */
    private fun waitRoute(nav: NavController, r: String) = compose.waitUntil(10_000) { nav.currentDestination?.route == r }
    /** 等到浏览器打开一个链接，返回它 */
    private fun nextBrowserUrl(): String {
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        var url: String? = null
        compose.waitUntil(5_000) {
            // Drains all recorded started activities and keeps the data URL of the last view
            // intent. The wait repeats this until one appears, for up to 5 s.
            url = generateSequence { app.nextStartedActivity }.lastOrNull { it.action == Intent.ACTION_VIEW }?.dataString
            url != null
        }
        return url!!
    }

    @Test fun vipBuyRefusedWithoutCoinsThenAccepted() {
        val name = TestBackend.loginNewUser("vip")
        compose.openRoute("vip")
        compose.waitText("立即开通月卡", substring = true)
        // With no coins the purchase is refused, and the button shows again once the snackbar is
        // gone.
        compose.onNodeWithText("立即开通月卡").performScrollTo().performClick()
        compose.waitText("立即开通月卡", timeoutMs = SNACKBAR_WAIT_MS)
        assertFalse(user(name).isVip)
        TestBackend.server.creditCoins(name, 30)
        compose.onNodeWithText("立即开通月卡").performScrollTo().performClick()
        compose.waitUntil(10_000) { user(name).isVip }
        // A 30-coin credit buys the month card and leaves 0 cents, so the month card costs exactly
        // 30 coins.
        assertEquals(0, user(name).coinCents)
    }

    @Test fun vipBackgroundUploadAndRemove() {
        val name = TestBackend.loginNewUser("vbg")
        TestBackend.server.creditCoins(name, 30)
        // VIP is bought through the API, so the background controls are offered as soon as the
        // screen opens.
        runBlocking { Repo.api.buyVip(VipBuyIn("month")) }
        val nav = compose.openRoute("vip")
        compose.waitText("尚未设置", substring = true)
        compose.onNodeWithText("上传").performScrollTo().performClick()
        // 系统相册：回传一张本地图片
        val activity = nav.context as Activity
        // The upload opens a picker for a result. The test answers it with a three-byte local file
        // URI, and the upload must then make pageBg non-empty on the server.
        val pick = shadowOf(activity).nextStartedActivityForResult
        val img = File(activity.cacheDir, "pick.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(img)))
        compose.waitUntil(15_000) { user(name).pageBg.isNotEmpty() }
        compose.waitText("已设置", substring = true)
        compose.onNodeWithText("移除").performScrollTo().performClick()
        compose.waitUntil(15_000) { user(name).pageBg.isEmpty() }
        compose.waitText("尚未设置", substring = true, timeoutMs = SNACKBAR_WAIT_MS)   // 提示关闭后重新加载
    }

    @Test fun walletBalanceLedgerRefreshAndLinks() {
        val name = TestBackend.loginNewUser("wal")
        TestBackend.server.creditCoins(name, 42)
        val nav = compose.openRoute("wallet")
        compose.waitText("可用金币", substring = true)
        compose.onNodeWithText("42").assertExists()
        // Scrolling to the ledger entry 测试充值 checks that the credit is listed. The list then
        // returns to the first item before refreshing.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("测试充值"))
        compose.onNode(hasScrollToNodeAction()).performScrollToIndex(0)
        // The extra 8 coins only show after 刷新: 42 + 8 = 50.
        TestBackend.server.creditCoins(name, 8)
        compose.onNodeWithText("刷新").performClick()
        compose.waitText("50", substring = true)
        compose.onNodeWithText("兑换").performScrollTo().performClick()
        waitRoute(nav, "swap")
        // Popping returns to the wallet, so its second link can be tested.
        compose.runOnUiThread { nav.popBackStack() }
        compose.waitText("卡密兑换", substring = true)
        compose.onNodeWithText("卡密兑换").performScrollTo().performClick()
        waitRoute(nav, "redeem")
    }

    @Test fun walletBindsXdBankInBrowser() {
        val name = TestBackend.loginNewUser("bank")
        compose.openRoute("wallet")
        compose.waitText("绑定银行", substring = true)
        compose.onNodeWithText("绑定银行").performScrollTo().performClick()
        val url = nextBrowserUrl()
        // The bind link must point at the stub server's bank bind path.
        assertTrue(url.startsWith(TestBackend.server.base + "/bank/bind"))
        URL(url).readText()   // 用户在浏览器里完成绑定
        // The stub marks the user as bound when that GET is served, before the app refreshes.
        assertTrue(user(name).xdBound)
        compose.onNodeWithText("刷新").performClick()
        compose.waitText("小德银行", substring = true)
        compose.onNodeWithText("小德银行").performScrollTo().performClick()
        // Once the user is bound, the bank entry opens the bank home path instead.
        assertTrue(nextBrowserUrl().startsWith(TestBackend.server.base + "/bank/home"))
    }

    @Test fun coinCentreShowsBalance() {
        val name = TestBackend.loginNewUser("coin")
        TestBackend.server.creditCoins(name, 7)
        compose.openRoute("coin")
        // 7 credited coins show as 7 next to the coin symbol.
        compose.waitText("🪙 7", substring = true)
    }

    @Test fun redeemRefusedHistoryAndShop() {
        TestBackend.loginNewUser("rdm")
        compose.openRoute("redeem")
        // Waits for the code input to appear before touching the page.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("前往商城购买卡密").performScrollTo().performClick()
        // The shop link leaves the app with a fixed external URL.
        assertEquals("https://manfaka.com/shop/level", nextBrowserUrl())
        compose.waitText("暂无兑换记录", substring = true)
        compose.onNode(hasSetTextAction()).performScrollTo().performTextInput("CARD-123")
        compose.onNodeWithText("立即兑换").performScrollTo().performClick()
        // An unknown code is refused with the invalid-code message.
        compose.waitText("兑换码无效或已被使用", substring = true)
    }

    @Test fun swapCoinsToXdAndBackInCoins() {
        val name = TestBackend.loginNewUser("swap")
        TestBackend.server.creditCoins(name, 50)
        // The bank binding is set directly on the server record.
        user(name).xdBound = true
        compose.openRoute("swap")
        compose.waitText("1 XD = 10 金币", substring = true)
        // Worked numbers: 50 coins are 5000 cents. Swapping 30 coins at 10 coins per XD leaves
        // 2000 cents and gives 3.0 XD.
        compose.onNode(hasSetTextAction()).performTextInput("30")
        compose.onNodeWithText("确认兑换成小德币").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(10_000) { user(name).xd > 0 }
        assertEquals(2000, user(name).coinCents)
        assertEquals(3.0, user(name).xd, 1e-9)
        compose.waitText("确认兑换成小德币", substring = true, timeoutMs = SNACKBAR_WAIT_MS)   // 提示结束、余额刷新后按钮恢复
        compose.onNodeWithText("小德币 → 金币").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("10")
        // The other direction takes coins as input. 10 coins cost 1 XD, giving 2000 + 1000 = 3000
        // cents and 3.0 − 1 = 2.0 XD.
        compose.onNodeWithText("确认兑换成金币").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(10_000) { user(name).xd < 3.0 }   // 服务器先记金币、后记 XD：等后写的那个
        assertEquals(3000, user(name).coinCents)
        assertEquals(2.0, user(name).xd, 1e-9)
    }

    @Test fun swapNeedsBoundXdBank() {
        val name = TestBackend.loginNewUser("nob")
        TestBackend.server.creditCoins(name, 50)
        compose.openRoute("swap")
        compose.waitText("还没有绑定小德银行", substring = true)
        compose.onNode(hasSetTextAction()).performTextInput("30")
        // Without a bound bank the confirm button stays disabled, and the 5000 cents are
        // untouched.
        compose.onNodeWithText("确认兑换成小德币").assertIsNotEnabled()
        assertEquals(5000, user(name).coinCents)
    }
}

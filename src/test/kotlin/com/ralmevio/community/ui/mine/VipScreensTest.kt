package com.ralmevio.community.ui.mine

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.ralmevio.community.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VipScreensTest {
    @get:Rule val compose = createComposeRule()

    private fun waitText(t: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(t, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun vipBuyRefusedWithoutCoinsThenAccepted() {
        TestBackend.start(); val name = TestBackend.loginNewUser("vip")
        compose.hostVip("vip")
        waitText("立即开通月卡")
        compose.onNodeWithText("立即开通月卡").performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("立即开通月卡")).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(TestBackend.server.userByName(name)!!.isVip)
        TestBackend.server.creditCoins(name, 30)
        compose.onNodeWithText("立即开通月卡").performScrollTo().performClick()
        compose.waitUntil(10_000) { TestBackend.server.userByName(name)!!.isVip }
        assertEquals(0, TestBackend.server.userByName(name)!!.coinCents)
    }

    @Test fun walletShowsBalance() {
        TestBackend.start(); val name = TestBackend.loginNewUser("vip")
        TestBackend.server.creditCoins(name, 42)
        compose.hostVip("wallet")
        waitText("42")
        compose.onNodeWithText("可用金币").assertExists()
    }

    @Test fun coinCentreShowsBalance() {
        TestBackend.start(); val name = TestBackend.loginNewUser("vip")
        TestBackend.server.creditCoins(name, 7)
        compose.hostVip("coin")
        waitText("🪙 7")
    }

    @Test fun redeemIsRefused() {
        TestBackend.start(); TestBackend.loginNewUser("vip")
        compose.hostVip("redeem")
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("CARD-123")
        compose.onNodeWithText("立即兑换").performClick()
        waitText("兑换失败")
    }

    @Test fun swapSendsWholeCoins() {
        TestBackend.start(); val name = TestBackend.loginNewUser("vip")
        TestBackend.server.creditCoins(name, 50)
        compose.hostVip("swap")
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("30")
        compose.onNodeWithText("确认兑换成小德币").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(10_000) { TestBackend.server.userByName(name)!!.xd > 0 }
        val u = TestBackend.server.userByName(name)!!
        assertEquals(2000, u.coinCents)
        assertEquals(3.0, u.xd, 1e-9)
    }
}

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

    @Test fun medalShopBuysWithCoinsOnly() {
        TestBackend.start(); val name = TestBackend.loginNewUser("vip")
        TestBackend.server.creditCoins(name, 20)
        compose.hostVip("medal_shop")
        waitText("社区之星")
        compose.onNodeWithText("社区之星").performClick()
        waitText("金币不足")   // 20 金币买不起 150 的勋章
        compose.onNodeWithText("关闭").performClick()
        compose.onNodeWithText("早期居民").performClick()
        compose.onAllNodes(hasText("兑换")).onLast().performClick()
        compose.waitUntil(10_000) { "early" in TestBackend.server.userByName(name)!!.medals }
    }

    @Test fun personalizeBuysFrame() {
        TestBackend.start(); val name = TestBackend.loginNewUser("vip")
        TestBackend.server.creditCoins(name, 10)
        compose.hostVip("personalize")
        waitText("10 金币")
        compose.onNodeWithText("10 金币").performClick()
        compose.waitUntil(10_000) { 1 in TestBackend.server.userByName(name)!!.frames }
    }

    @Test fun downloadsOpens() {
        TestBackend.start(); TestBackend.loginNewUser("vip")
        compose.hostVip("downloads")
        waitText("下载管理")
        compose.onNodeWithText("更改").assertExists()
    }
}

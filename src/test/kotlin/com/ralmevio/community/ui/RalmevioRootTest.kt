/*
 * Tests the app root through MainActivity against the StubServer. A cleared store opens on the
 * login page. A freshly registered user lands on the square route and can switch through every
 * tab. A swipe from the left edge opens the drawer, whose rows navigate. The tests read the
 * current route from GlobalNav.nav.
 */
package com.ralmevio.community.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.GlobalNav
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.waitText
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.launchApp
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RalmevioRootTest {
    @get:Rule val compose = AppComposeRule()

    @Test fun loggedOutShowsLogin() {
        TestBackend.start()
        RalmevioApp.store.clear()
        // Called after the store changes and before launchApp, so the app starts with the
        // logged-out state.
        RalmevioApp.syncLoginState()
        launchApp()
        compose.waitText("欢迎回来", timeoutMs = 20_000)
        compose.onNodeWithText("注册新账号").assertExists()
    }

    @Test fun loggedInShowsSquareWithTabBarAndEachTabOpens() {
        TestBackend.start()
        TestBackend.loginNewUser("root")
        launchApp()
        compose.waitUntil(20_000) { GlobalNav.nav?.currentDestination?.route == "square" }
        // Starts from the second tab and ends on the first, so every tab is clicked once: with
        // tabs A, B, C the order is B, C, A.
        for (tab in TABS.drop(1) + TABS.first()) {
            // isSelectable limits the match to the selectable tab item, not other nodes that show
            // the same label.
            compose.onNode(hasText(tab.label) and androidx.compose.ui.test.isSelectable()).performClick()
            compose.waitUntil(20_000) { GlobalNav.nav?.currentDestination?.route == tab.route }
        }
        compose.onNode(hasText("我的") and androidx.compose.ui.test.isSelectable()).performClick()
        compose.waitText("退出登录", timeoutMs = 20_000)
    }

    @Test fun edgeSwipeOpensDrawerAndItsRowsNavigate() {
        TestBackend.loginNewUser("drawer")
        launchApp()
        compose.waitUntil(20_000) { GlobalNav.nav?.currentDestination?.route == "square" }
        // 从左边缘向右滑，打开侧边栏
        fun swipeFromLeftEdge() = compose.onRoot().performTouchInput {
            // Presses 4 px from the left edge at mid-height, moves 10 × 40 = 400 px to the right,
            // then lifts.
            down(Offset(4f, centerY)); repeat(10) { moveBy(Offset(40f, 0f)) }; up()
        }
        swipeFromLeftEdge()
        compose.waitText("个性化")
        compose.onNodeWithText("个性化").performClick()
        compose.waitUntil(20_000) { GlobalNav.nav?.currentDestination?.route == "personalize" }
        // Opened again from the personalize route before tapping the row that shows the UID.
        swipeFromLeftEdge()
        compose.waitText("UID", substring = true)
        compose.onNodeWithText("UID", substring = true).performClick()
        compose.waitText("编辑资料")
    }
}

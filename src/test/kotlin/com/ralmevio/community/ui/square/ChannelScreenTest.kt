/*
 * Covers the channel list route and the boards tab route, using fresh accounts from TestBackend.
 * Channels are created through ApiClient.api before the UI opens. Actions are then made on screen,
 * and their effect is confirmed by polling the server, with joined() checking membership.
 * SNACKBAR_WAIT_MS is the timeout for the waits that follow switching tabs and leaving a channel.
 */
package com.ralmevio.community.ui.square

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ChannelCreateIn
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import com.ralmevio.community.testing.SNACKBAR_WAIT_MS
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 频道列表（路由 channels）：订阅 / 退出，三个页签，创建频道（名称至少 2 字，提交审核）。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ChannelScreenTest {
    @get:Rule val compose = AppComposeRule()

    /**
     * Asks the server, not the UI, whether the current user has joined the channel with this id.
     */
    private fun joined(id: Int) = runBlocking { ApiClient.api.joinedChannels() }.any { it.id == id }

    @Test fun joinsAndLeavesChannel() {
        TestBackend.loginNewUser("chowner")
        // Made by a different user, so chfan sees it as a channel to subscribe to.
        val ch = runBlocking { ApiClient.api.createChannel(ChannelCreateIn("频道戊", "简介戊")) }
        TestBackend.loginNewUser("chfan")
        compose.openRoute("channels")
        compose.waitUntilAtLeastOneExists(hasText("频道戊"), 10_000)
        // Several rows can show "订阅"; the last of them is tapped.
        compose.onAllNodesWithText("订阅").onLast().performClick()
        compose.waitUntil(10_000) { joined(ch.id) }
        compose.onNodeWithText("全部订阅").performClick()
        compose.waitUntilAtLeastOneExists(hasText("已订阅"), SNACKBAR_WAIT_MS)
        // Tapping the "已订阅" label leaves the channel, after which the subscribed tab must show its
        // empty text.
        compose.onNodeWithText("已订阅").performClick()
        compose.waitUntil(10_000) { !joined(ch.id) }
        compose.waitUntilAtLeastOneExists(hasText("暂无频道"), SNACKBAR_WAIT_MS)
    }

    @Test fun createsChannelForReview() {
        TestBackend.loginNewUser("chmaker")
        compose.openRoute("channels")
        compose.onNodeWithContentDescription("创建频道").performClick()
        // One character is under the two-character minimum, so "创建" must stay disabled.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("庚")
        compose.onNodeWithText("创建").assertIsNotEnabled()
        // Replacement overwrites the field instead of appending, so the name becomes exactly four
        // characters and create is enabled.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("庚辰频道")
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("新频道简介")
        compose.onNodeWithText("创建").assertIsEnabled().performClick()
        compose.waitUntilAtLeastOneExists(hasText("频道已创建，等待管理员审核"), 10_000)
        compose.onNodeWithText("我的频道").performClick()
        compose.waitUntilAtLeastOneExists(hasText("庚辰频道"), 10_000)
        // The maker has exactly one channel, and its intro is the one entered.
        assert(runBlocking { ApiClient.api.myChannels() }.single().intro == "新频道简介")
    }

    /** 板块页（路由 channels_tab）：我加入的频道成段显示，点一行进频道详情。 */
    @Test fun boardsTabOpensChannel() {
        TestBackend.loginNewUser("boards")
        val ch = runBlocking { ApiClient.api.createChannel(ChannelCreateIn("板块频道", "板块简介")) }
        val nav = compose.openRoute("channels_tab")
        compose.waitUntilAtLeastOneExists(hasText("我加入的"), 10_000)
        compose.onNodeWithText("板块频道").performClick()
        // Passes when the top back-stack entry holds the channel's id as its id argument.
        compose.waitUntil(10_000) { nav.currentBackStackEntry?.arguments?.getInt("id") == ch.id }
    }
}

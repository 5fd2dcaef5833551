/*
 * Exercises the channel detail route as the channel's creator. Setup goes through ApiClient.api as
 * the user who just logged in, and openRoute returns the nav controller. The tests then wait for
 * text to appear, act on screen, and confirm the results in the UI, the back stack or the stored
 * channel.
 */
package com.ralmevio.community.ui.square

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ChannelCreateIn
import com.ralmevio.community.data.MomentCreateIn
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import com.ralmevio.community.testing.returnPickedImage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 频道详情（路由 channel_detail/{id}）：头部与帖子，频道内搜索，发帖带上频道，频道主换头像。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ChannelDetailScreenTest {
    @get:Rule val compose = AppComposeRule()

    @Test fun showsPostsSearchesAndPostsIntoChannel() {
        TestBackend.loginNewUser("chd")
        // The logged-in user creates the channel, and both moments pass ch.id as their last
        // argument so they land in it.
        val ch = runBlocking { ApiClient.api.createChannel(ChannelCreateIn("频道己", "简介己")) }
        runBlocking {
            ApiClient.api.createMoment(MomentCreateIn("苹果帖", "内容一", emptyList(), emptyList(), ch.id))
            ApiClient.api.createMoment(MomentCreateIn("香蕉帖", "内容二", emptyList(), emptyList(), ch.id))
        }
        val nav = compose.openRoute("channel_detail/${ch.id}")
        compose.waitUntilAtLeastOneExists(hasText("香蕉帖"), 10_000)
        compose.waitUntilAtLeastOneExists(hasText("简介己"), 10_000)
        // The first text field on the screen is the search box.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("苹果")
        compose.onNodeWithText("搜索").performClick()
        // Passes only when the search keeps the apple post and drops the banana one.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("苹果帖").fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodesWithText("香蕉帖").fetchSemanticsNodes().isEmpty()
        }
        compose.onNodeWithContentDescription("发帖").performClick()
        compose.waitUntilAtLeastOneExists(hasText("发布到【频道己】"), 10_000)
        // The compose route must carry the channel's id as its channelId argument.
        assertTrue(nav.currentBackStackEntry?.arguments?.getInt("channelId") == ch.id)
    }

    @Test fun ownerChangesAvatar() {
        TestBackend.loginNewUser("chava")
        // Created by the logged-in user, who then owns the channel shown.
        val ch = runBlocking { ApiClient.api.createChannel(ChannelCreateIn("换头像频道", "")) }
        compose.openRoute("channel_detail/${ch.id}")
        compose.waitUntilAtLeastOneExists(hasText("点头像更换", substring = true), 10_000)
        compose.onNodeWithText("换").performClick()
        // Called right after the tap on "换", while the image request that tap raised is still
        // pending.
        returnPickedImage("avatar.jpg")
        compose.waitUntilAtLeastOneExists(hasText("头像已更新"), 10_000)
        // The stored image path must point under /uploads/channels/.
        assertTrue(runBlocking { ApiClient.api.channelDetail(ch.id) }.image.startsWith("/uploads/channels/"))
    }
}

package com.ralmevio.community.ui.square

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ChannelCreateIn
import com.ralmevio.community.data.MomentCreateIn
import com.ralmevio.community.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** 频道详情（路由 channel_detail/{id}）：头部与帖子，频道内搜索，发帖按钮带上频道。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h1400dp")
class ChannelDetailScreenTest {
    @get:Rule val compose = createComposeRule()

    @Test fun showsPostsSearchesAndPostsIntoChannel() {
        TestBackend.loginNewUser("chd"); RalmevioApp.syncLoginState()
        val ch = runBlocking { ApiClient.api.createChannel(ChannelCreateIn("频道己", "简介己")) }
        runBlocking {
            ApiClient.api.createMoment(MomentCreateIn("苹果帖", "内容一", emptyList(), emptyList(), ch.id))
            ApiClient.api.createMoment(MomentCreateIn("香蕉帖", "内容二", emptyList(), emptyList(), ch.id))
        }
        lateinit var nav: NavHostController
        compose.setContent { SquareTestHost("home") { nav = it } }
        compose.runOnUiThread { nav.navigate("channel_detail/${ch.id}") }
        compose.waitUntilAtLeastOneExists(hasText("香蕉帖"), 10_000)
        compose.waitUntilAtLeastOneExists(hasText("简介己"), 10_000)
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("苹果")
        compose.onNodeWithText("搜索").performClick()
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("苹果帖").fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodesWithText("香蕉帖").fetchSemanticsNodes().isEmpty()
        }
        compose.onNodeWithContentDescription("发帖").performClick()
        compose.waitUntilAtLeastOneExists(hasText("发布到【频道己】"), 10_000)
    }
}

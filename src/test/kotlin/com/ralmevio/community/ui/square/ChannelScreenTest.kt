package com.ralmevio.community.ui.square

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ChannelCreateIn
import com.ralmevio.community.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** 频道列表（路由 channels）：订阅别人的频道，服务器记为已加入，“全部订阅”页能看到。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h1400dp")
class ChannelScreenTest {
    @get:Rule val compose = createComposeRule()

    @Test fun subscribesToChannel() {
        TestBackend.loginNewUser("chowner")
        val ch = runBlocking { ApiClient.api.createChannel(ChannelCreateIn("频道戊", "简介戊")) }
        TestBackend.loginNewUser("chfan"); RalmevioApp.syncLoginState()
        compose.setContent { SquareTestHost("channels") }
        compose.waitUntilAtLeastOneExists(hasText("频道戊"), 10_000)
        compose.onAllNodesWithText("订阅").onLast().performClick()
        compose.waitUntil(10_000) { runBlocking { ApiClient.api.joinedChannels() }.any { it.id == ch.id } }
        compose.waitUntilAtLeastOneExists(hasText("已订阅"), 10_000)
        compose.onNodeWithText("全部订阅").performClick()
        compose.waitUntilAtLeastOneExists(hasText("频道戊"), 10_000)
    }
}

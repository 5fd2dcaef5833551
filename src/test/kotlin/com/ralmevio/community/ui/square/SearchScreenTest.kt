package com.ralmevio.community.ui.square

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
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

/** 搜索（路由 search）：帖子与频道两个页签，点结果进对应页面。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h1400dp")
class SearchScreenTest {
    @get:Rule val compose = createComposeRule()

    @Test fun searchesMomentsAndChannels() {
        TestBackend.loginNewUser("search"); RalmevioApp.syncLoginState()
        runBlocking {
            ApiClient.api.createMoment(MomentCreateIn("庚子帖", "找得到", emptyList(), emptyList(), 0))
            ApiClient.api.createChannel(ChannelCreateIn("庚子频道", "简介"))
        }
        compose.setContent { SquareTestHost("search") }
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("庚子")
        compose.onNode(hasText("搜索") and hasClickAction()).performClick()
        compose.waitUntilAtLeastOneExists(hasText("庚子帖"), 10_000)
        compose.onNodeWithText("频道").performClick()
        compose.waitUntilAtLeastOneExists(hasText("庚子频道"), 10_000)
        compose.onNodeWithText("庚子频道").performClick()
        compose.waitUntilAtLeastOneExists(hasContentDescription("发帖"), 10_000)
    }
}

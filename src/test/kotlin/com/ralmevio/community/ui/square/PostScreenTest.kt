package com.ralmevio.community.ui.square

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** 发帖（路由 post?channelId=）：标题 + 正文发布到服务器，之后广场标记刷新。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h1400dp")
class PostScreenTest {
    @get:Rule val compose = createComposeRule()

    @Test fun publishesPostAndMarksFeedDirty() {
        TestBackend.loginNewUser("post"); RalmevioApp.syncLoginState()
        val dirtyBefore = RalmevioApp.momentsDirty.value
        lateinit var nav: NavHostController
        compose.setContent { SquareTestHost("home") { nav = it } }
        compose.runOnUiThread { nav.navigate("post") }
        compose.waitUntilAtLeastOneExists(hasText("发布到【广场】"), 10_000)
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("发帖标题丙")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("发帖正文丙")
        compose.onNodeWithText("发布到【广场】").performClick()
        compose.waitUntil(10_000) { runBlocking { ApiClient.api.myMoments() }.any { it.title == "发帖标题丙" } }
        compose.waitUntilAtLeastOneExists(hasText("home"), 10_000)
        assertTrue(RalmevioApp.momentsDirty.value > dirtyBefore)
    }
}

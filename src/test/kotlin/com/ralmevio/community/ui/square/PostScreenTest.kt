package com.ralmevio.community.ui.square

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 发帖（路由 post?channelId=）：发布后回到广场并刷新；服务器拒绝时提示错误。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PostScreenTest {
    @get:Rule val compose = AppComposeRule()

    @Test fun publishesPostAndFeedRefreshes() {
        TestBackend.loginNewUser("post")
        val dirtyBefore = RalmevioApp.momentsDirty.value
        val nav = compose.openRoute("post")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("发帖标题丙")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("发帖正文丙")
        compose.onNodeWithText("发布到【广场】").performClick()
        compose.waitUntil(15_000) { compose.waitForIdle(); nav.currentDestination?.route == "square" }
        assertEquals("发帖标题丙", runBlocking { ApiClient.api.myMoments() }.single().title)
        assertTrue(RalmevioApp.momentsDirty.value > dirtyBefore)
        compose.waitUntilAtLeastOneExists(hasText("发帖标题丙"), 10_000)
    }

    @Test fun showsServerError() {
        TestBackend.loginNewUser("posterr")
        val nav = compose.openRoute("post?channelId=99999")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("无处可发")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("正文")
        compose.onNodeWithText("发布到【频道】").performClick()
        compose.waitUntilAtLeastOneExists(hasText("频道不存在"), 10_000)
        assertEquals("post?channelId={channelId}", nav.currentDestination?.route)
    }
}

package com.ralmevio.community.ui.square

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.MomentCreateIn
import com.ralmevio.community.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** 动态详情（路由 detail/{id}）：评论，再回复这条评论，回复挂在它下面。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h1400dp")
class DetailScreenTest {
    @get:Rule val compose = createComposeRule()

    @Test fun commentsAndRepliesOnMoment() {
        TestBackend.loginNewUser("detail"); RalmevioApp.syncLoginState()
        val m = runBlocking { ApiClient.api.createMoment(MomentCreateIn("详情标题丁", "详情正文丁", emptyList(), emptyList(), 0)) }
        lateinit var nav: NavHostController
        compose.setContent { SquareTestHost("home") { nav = it } }
        compose.runOnUiThread { nav.navigate("detail/${m.id}") }
        compose.waitUntilAtLeastOneExists(hasText("评论 (0)"), 10_000)
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("第一条评论")
        compose.onNodeWithContentDescription("发送").performClick()
        compose.waitUntilAtLeastOneExists(hasText("评论 (1)"), 10_000)
        compose.onNodeWithText("回复").performClick()
        compose.waitUntilAtLeastOneExists(hasText("回复 @", substring = true), 10_000)
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("一条回复")
        compose.onNodeWithContentDescription("发送").performClick()
        compose.waitUntilAtLeastOneExists(hasText("评论 (2)"), 10_000)
        val top = runBlocking { ApiClient.api.comments(m.id) }
        assertEquals(listOf("第一条评论"), top.map { it.content })
        assertEquals(listOf("一条回复"), top[0].replies.map { it.content })
    }
}

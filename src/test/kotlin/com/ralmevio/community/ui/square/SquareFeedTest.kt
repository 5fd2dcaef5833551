package com.ralmevio.community.ui.square

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.MomentCreateIn
import com.ralmevio.community.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** 广场信息流（路由 square）：置顶公告、列出帖子、点赞写到服务器、点帖子进详情、写帖按钮。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h1400dp")
class SquareFeedTest {
    @get:Rule val compose = createComposeRule()

    @Test fun feedListsLikesAndOpensDetail() {
        TestBackend.loginNewUser("feed"); RalmevioApp.syncLoginState()
        val m = runBlocking { ApiClient.api.createMoment(MomentCreateIn("广场标题甲", "广场正文甲", emptyList(), emptyList(), 0)) }
        compose.setContent { SquareTestHost("square") }
        compose.waitUntilAtLeastOneExists(hasText("广场标题甲"), 10_000)
        // 置顶公告轮播：点开看内容
        compose.waitUntilAtLeastOneExists(hasText("欢迎来到社区"), 10_000)
        compose.onNodeWithText("欢迎来到社区").performClick()
        compose.waitUntilAtLeastOneExists(hasText("这是本地替身服务器上的公告。"), 10_000)
        compose.onNodeWithText("知道了").performClick()
        // 点赞：心形后面的计数从 0 变 1，服务器也记为已赞
        compose.onAllNodesWithText("0", useUnmergedTree = true)[0].performClick()
        compose.waitUntil(10_000) { runBlocking { ApiClient.api.momentDetail(m.id).liked } }
        compose.waitUntilAtLeastOneExists(hasText("1"), 10_000)
        compose.onNodeWithText("广场标题甲").performClick()
        compose.waitUntilAtLeastOneExists(hasText("评论 (0)"), 10_000)
        assertTrue(runBlocking { ApiClient.api.momentDetail(m.id).likeCount } == 1)
        // 返回广场，写帖按钮进发帖页
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitUntilAtLeastOneExists(hasContentDescription("发帖"), 10_000)
        compose.onNodeWithContentDescription("发帖").performClick()
        compose.waitUntilAtLeastOneExists(hasText("发布到【广场】"), 10_000)
    }
}

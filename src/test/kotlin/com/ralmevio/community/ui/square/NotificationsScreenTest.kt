package com.ralmevio.community.ui.square

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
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

/** 通知（路由 notifications）：别人点赞后出现一条；点开标为已读并进入那条动态；清空需确认。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h1400dp")
class NotificationsScreenTest {
    @get:Rule val compose = createComposeRule()

    @Test fun opensNotificationThenClearsAll() {
        TestBackend.loginNewUser("author")
        val authorToken = RalmevioApp.store.token
        val m = runBlocking { ApiClient.api.createMoment(MomentCreateIn("通知帖", "被点赞", emptyList(), emptyList(), 0)) }
        TestBackend.loginNewUser("liker")
        runBlocking { ApiClient.api.likeMoment(m.id) }
        RalmevioApp.store.token = authorToken; RalmevioApp.syncLoginState()
        compose.setContent { SquareTestHost("notifications") }
        compose.waitUntilAtLeastOneExists(hasText("liker", substring = true), 10_000)
        compose.onNodeWithText("liker", substring = true).performClick()
        compose.waitUntilAtLeastOneExists(hasText("评论 (0)"), 10_000)
        compose.waitUntil(10_000) { runBlocking { ApiClient.api.notifications() }.items.all { it.isRead } }
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitUntilAtLeastOneExists(hasText("liker", substring = true), 10_000)
        compose.onNodeWithContentDescription("清空").performClick()
        compose.onNodeWithText("确定清空").performClick()
        compose.waitUntilAtLeastOneExists(hasText("暂无消息"), 10_000)
        assertTrue(runBlocking { ApiClient.api.notifications() }.items.isEmpty())
    }
}

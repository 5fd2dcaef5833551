/*
 * Tests the moment detail route: liking, commenting, replying, deleting and tipping, each on a
 * moment created through ApiClient.api right after a login. The UI is driven from openRoute. Each
 * step waits for the comment counter text or for the server state before the next action, since
 * the screen only updates after network calls. Two tests use the TALL qualifiers. tipTheAuthor
 * keeps the default screen, as the class comment requires, and scrolls to reach the tip entry.
 */
package com.ralmevio.community.ui.square

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.CommentCreateIn
import com.ralmevio.community.data.MomentCreateIn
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
import org.robolectric.annotation.Config

/** 动态详情（路由 detail/{id}，经 MainActivity 打开）。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
// 打赏弹窗含输入框：带 w/h 限定符时 Robolectric 里不会空闲（robolectric#8460），该用例用默认屏幕。
@Config(sdk = [35])
class DetailScreenTest {
    @get:Rule val compose = AppComposeRule()

    /** 点赞动态，评论并点赞这条评论，再回复它，回复挂在它下面。 */
    @Config(qualifiers = TALL)
    @Test fun commentsAndRepliesOnMoment() {
        TestBackend.loginNewUser("detail")
        val m = runBlocking { ApiClient.api.createMoment(MomentCreateIn("详情标题丁", "详情正文丁", emptyList(), emptyList(), 0)) }
        compose.openRoute("detail/${m.id}")
        // The counter text shows that the detail has loaded.
        compose.waitUntilAtLeastOneExists(hasText("评论 (0)"), 10_000)
        // 点赞动态：卡片上点赞数 0 → 服务器记为已赞
        compose.onAllNodesWithText("0", useUnmergedTree = true)[0].performClick()
        // Polls the server until the moment counts as liked by this user.
        compose.waitUntil(10_000) { runBlocking { ApiClient.api.momentDetail(m.id).liked } }
        // The first text field is the comment input.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("第一条评论")
        compose.onNodeWithContentDescription("发送").performClick()
        compose.waitUntilAtLeastOneExists(hasText("评论 (1)"), 10_000)
        // onNodeWithContentDescription requires exactly one node with this description at this
        // point.
        compose.onNodeWithContentDescription("点赞").performClick()
        compose.waitUntil(10_000) { runBlocking { ApiClient.api.comments(m.id) }.single().liked }
        // Reply mode is confirmed by a "回复 @" prompt before the input is reused.
        compose.onNodeWithText("回复").performClick()
        compose.waitUntilAtLeastOneExists(hasText("回复 @", substring = true), 10_000)
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("一条回复")
        compose.onNodeWithContentDescription("发送").performClick()
        // The counter includes replies: one comment plus one reply gives 2.
        compose.waitUntilAtLeastOneExists(hasText("评论 (2)"), 10_000)
        // The top level holds only the first comment; the reply sits in its replies list.
        val top = runBlocking { ApiClient.api.comments(m.id) }
        assertEquals(listOf("第一条评论"), top.map { it.content })
        assertEquals(listOf("一条回复"), top[0].replies.map { it.content })
    }

    /** 删除自己的评论；自己的动态不能打赏。 */
    @Config(qualifiers = TALL)
    @Test fun deleteOwnCommentAndNoTipOnOwnMoment() {
        TestBackend.loginNewUser("delc")
        val m = runBlocking { ApiClient.api.createMoment(MomentCreateIn("我的动态", "正文", emptyList(), emptyList(), 0)) }
        // Seeded through the API as the logged-in user, so the comment is that user's own.
        runBlocking { ApiClient.api.createComment(m.id, CommentCreateIn("要删的评论")) }
        compose.openRoute("detail/${m.id}")
        compose.waitUntilAtLeastOneExists(hasText("要删的评论"), 10_000)
        compose.onNodeWithText("删除").performClick()
        compose.waitUntilAtLeastOneExists(hasText("评论 (0)"), 10_000)
        assertTrue(runBlocking { ApiClient.api.comments(m.id) }.isEmpty())
        // The author tapping the tip entry on their own moment must get the refusal text.
        compose.onNodeWithText("还没有人打赏，点此打赏").performClick()
        compose.waitUntilAtLeastOneExists(hasText("不能给自己打赏"), 10_000)
    }

    /** 打赏作者：快选金额与自定义金额，汇总随之更新。 */
    @Test fun tipTheAuthor() {
        TestBackend.loginNewUser("author")
        val m = runBlocking { ApiClient.api.createMoment(MomentCreateIn("求打赏", "正文", emptyList(), emptyList(), 0)) }
        val fan = TestBackend.loginNewUser("fan")
        // The fan is now the logged-in user and gets 100 coins to tip with.
        TestBackend.server.creditCoins(fan, 100)
        compose.openRoute("detail/${m.id}")
        compose.waitUntilAtLeastOneExists(hasText("评论 (0)"), 10_000)
        // On the default screen the tip entry lies below the visible area, so the scrollable
        // container is scrolled to it first.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("还没有人打赏，点此打赏"))
        compose.onNodeWithText("还没有人打赏，点此打赏").performClick()
        // The click is invoked as a semantics action rather than as injected touch input.
        compose.onNodeWithText("5").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("确认打赏").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntilAtLeastOneExists(hasText("1 人打赏 · 共 5 金币"), 10_000)
        // Reopens the tip dialog from the updated summary line.
        compose.onNodeWithText("1 人打赏 · 共 5 金币").performClick()
        compose.onNode(hasSetTextAction() and hasText("自定义金额")).performTextInput("7")
        compose.onNodeWithText("确认打赏").performSemanticsAction(SemanticsActions.OnClick)
        // The same fan tipping again keeps the count at 1, and the total becomes 5 + 7 = 12.
        compose.waitUntilAtLeastOneExists(hasText("1 人打赏 · 共 12 金币"), 10_000)
    }
}

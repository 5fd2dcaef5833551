/*
 * Tests the notifications route with notifications produced by real actions of a second account
 * through ApiClient.api. Setup always ends by restoring the receiving account's token and user
 * JSON and calling RalmevioApp.syncLoginState, so the screen opens as that user. After each tap,
 * the test polls notes() to confirm the server state. It checks navigation through the nav
 * controller that openRoute returns.
 */
package com.ralmevio.community.ui.square

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.FriendRequestIn
import com.ralmevio.community.data.MomentCreateIn
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import com.ralmevio.community.testing.waitText
import com.ralmevio.community.testing.SNACKBAR_WAIT_MS
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 通知（路由 notifications）：点开标为已读并进入动态或用户；置顶 / 取消置顶、删除一条、全部已读；清空需确认。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class NotificationsScreenTest {
    @get:Rule val compose = AppComposeRule()

    /**
     * Reads the current user's notifications from the server.
     */
    private fun notes() = runBlocking { ApiClient.api.notifications() }.items

    /** 作者发 n 条动态，liker 逐条点赞；回到作者身份，返回 liker 的用户名。 */
    private fun likedMoments(n: Int): String {
        // The author's session is saved straight after this login, before the liker's login
        // replaces it.
        TestBackend.loginNewUser("author")
        val authorToken = RalmevioApp.store.token
        val authorJson = RalmevioApp.store.currentUserJson
        // Creates n moments titled 通知帖1 to 通知帖n; with n = 2, the author later receives two like
        // notifications.
        val ids = (1..n).map { runBlocking { ApiClient.api.createMoment(MomentCreateIn("通知帖$it", "被点赞", emptyList(), emptyList(), 0)) }.id }
        val liker = TestBackend.loginNewUser("liker")
        ids.forEach { runBlocking { ApiClient.api.likeMoment(it) } }
        // Both stored fields are restored, and syncLoginState is called so the app's state follows
        // the restored store.
        RalmevioApp.store.token = authorToken; RalmevioApp.store.currentUserJson = authorJson; RalmevioApp.syncLoginState()
        return liker
    }

    @Test fun opensNotificationThenClearsAll() {
        likedMoments(1)
        val nav = compose.openRoute("notifications")
        // Matched as a substring of the notification text.
        compose.waitUntilAtLeastOneExists(hasText("liker", substring = true), 10_000)
        compose.onNodeWithText("liker", substring = true).performClick()
        compose.waitUntilAtLeastOneExists(hasText("评论 (0)"), 10_000)
        assertEquals("detail/{id}", nav.currentDestination?.route)
        // Opening the notification must mark it as read on the server.
        compose.waitUntil(10_000) { notes().all { it.isRead } }
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitUntilAtLeastOneExists(hasText("liker", substring = true), 10_000)
        compose.onNodeWithContentDescription("清空").performClick()
        // The clear dialog's confirm button is tapped before waiting for the empty state.
        compose.onNodeWithText("确定清空").performClick()
        compose.waitUntilAtLeastOneExists(hasText("暂无消息"), 10_000)
        assertTrue(notes().isEmpty())
    }

    @Test fun friendRequestOpensUser() {
        val me = TestBackend.loginNewUser("fee")
        val token = RalmevioApp.store.token; val json = RalmevioApp.store.currentUserJson
        val asker = TestBackend.loginNewUser("asker")
        // Sent as asker to the fee account, identified by its username.
        runBlocking { ApiClient.api.sendFriendRequest(FriendRequestIn(me)) }
        RalmevioApp.store.token = token; RalmevioApp.store.currentUserJson = json; RalmevioApp.syncLoginState()
        val nav = compose.openRoute("notifications")
        compose.waitUntilAtLeastOneExists(hasText("请求加你为好友"), 10_000)
        compose.onNodeWithText("请求加你为好友").performClick()
        compose.waitText(asker)
        assertEquals("user/{id}", nav.currentDestination?.route)
        // The opened user route must belong to the sender, with its id equal to the notification's
        // actorId.
        assertEquals(notes().single().actorId, nav.currentBackStackEntry?.arguments?.getInt("id"))
    }

    @Test fun pinsDeletesAndReadsAll() {
        likedMoments(2)
        compose.openRoute("notifications")
        // Two liked moments give two like rows; the wait makes sure both are shown before the
        // first is long-pressed.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("赞了你的帖子").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText("赞了你的帖子").onFirst().performTouchInput { longClick() }
        compose.onNodeWithText("置顶").performClick()
        // Exactly one notification must be pinned after the first long press.
        compose.waitUntil(10_000) { notes().count { it.isPinned } == 1 }
        compose.onAllNodesWithText("赞了你的帖子").onFirst().performTouchInput { longClick() }
        compose.onNodeWithText("取消置顶").performClick()
        compose.waitUntil(10_000) { notes().none { it.isPinned } }
        // The third long press deletes a row, leaving 2 − 1 = 1 notification.
        compose.onAllNodesWithText("赞了你的帖子").onFirst().performTouchInput { longClick() }
        compose.onNodeWithText("删除").performClick()
        compose.waitUntil(10_000) { notes().size == 1 }
        compose.onNodeWithContentDescription("全部已读").performClick()
        compose.waitUntil(10_000) { notes().all { it.isRead } }
        // Waits for the same text on screen with the snackbar timeout once the server shows every
        // notification read.
        compose.waitText("全部已读", timeoutMs = SNACKBAR_WAIT_MS)
    }
}

/*
 * Tests the private-chat and profile screens against the test backend, using two accounts made in
 * setUp. The "peer" account is created first and "me" last, so every test starts logged in as me.
 * Each test either seeds data through ApiClient.api as the current token's user or swaps
 * RalmevioApp.store.token to act as the other account. It then drives the UI from openRoute and
 * checks the result both on screen and by querying the server. The saved tokens and peerId are the
 * shared state that lets a test switch identity and address the peer.
 */
package com.ralmevio.community.ui.social

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.PrivateMsgIn
import com.ralmevio.community.data.RedPacketSendIn
import com.ralmevio.community.data.UserOut
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.waitText
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 消息 Tab → 私信（文字、复制、红包）与主页 / 关注列表，经 MainActivity 与 App 的路由。 */
@RunWith(RobolectricTestRunner::class)
class SocialScreensTest {
    @get:Rule val compose = AppComposeRule()
    /**
     * A getter, so each use reads ApiClient.api afresh instead of keeping one instance.
     */
    private val api get() = ApiClient.api

    private lateinit var peer: String
    private var peerId = 0
    private lateinit var peerToken: String
    private lateinit var me: String
    private lateinit var myToken: String

    @Before fun setUp() {
        // The backend starts before any login, and the order of the two logins decides who is the
        // current user afterwards.
        TestBackend.start()
        peer = TestBackend.loginNewUser("peer")
        peerToken = RalmevioApp.store.token!!
        // Read while peer is still the stored user; after the next login, currentUserJson holds
        // me.
        peerId = Gson().fromJson(RalmevioApp.store.currentUserJson, UserOut::class.java).id
        me = TestBackend.loginNewUser("me")
        myToken = RalmevioApp.store.token!!
    }

    @Test fun chatTabOpensConversationSendsAndCopies() {
        // Sent as me before the UI opens, so the chat list already contains a conversation with
        // peer.
        runBlocking { api.sendPm(peerId, PrivateMsgIn("你好呀")) }
        compose.openRoute("chat")
        compose.waitText(peer)
        compose.onNodeWithText(peer).performClick()
        compose.waitText("你好呀")
        // A long press on the message copies it; the clipboard is then read back from the
        // application context.
        compose.onNodeWithText("你好呀").performTouchInput { longClick() }
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
        assertEquals("你好呀", cm.primaryClip!!.getItemAt(0).text.toString())

        // onNode needs exactly one match, so the composer must be the only node with a set-text
        // action.
        compose.onNode(hasSetTextAction()).performTextInput("第二条[微笑]")
        compose.onNodeWithText("发送").performClick()
        // Polls the server history until the sent text, emoticon tag included, has been stored.
        compose.waitUntil(10_000) { runBlocking { api.pmHistory(peerId) }.any { it.content == "第二条[微笑]" } }
        // 标题进入对方主页
        compose.onNodeWithText(peer).performClick()
        compose.waitText("发私信")
    }

    @Test fun redPacketRefusedWhenShortThenSent() {
        // Me holds 50 coins. Entering 80 exceeds the balance, so the warning shows and the send
        // button stays disabled; 10 goes through and leaves 50 − 10 = 40.
        TestBackend.server.creditCoins(me, 50)
        compose.openRoute("pm/$peerId?name=$peer")
        compose.onNodeWithContentDescription("红包").performClick()
        compose.waitText("当前余额 50.0 金币")
        compose.onNodeWithText("金币数").performTextInput("80")
        compose.onNodeWithText("余额不足", substring = true).assertExists()
        compose.onNodeWithText("塞钱进红包").assertIsNotEnabled()
        // Cleared first, because performTextInput would otherwise add "10" to the "80" already in
        // the field.
        compose.onNodeWithText("金币数").performTextClearance()
        compose.onNodeWithText("金币数").performTextInput("10")
        compose.onNodeWithText("塞钱进红包").performClick()
        compose.waitText("🧧", substring = true)
        assertEquals(40.0, runBlocking { api.wallet() }.coin.balance, 0.001)
    }

    @Test fun redPacketFromPeerIsClaimed() {
        // Me is the stored user here because setUp logged in me last.
        val myId = Gson().fromJson(RalmevioApp.store.currentUserJson, UserOut::class.java).id
        TestBackend.server.creditCoins(peer, 20)
        // Only the token is swapped, which is enough for this API call to run as peer; it is
        // restored before the UI opens.
        RalmevioApp.store.token = peerToken
        runBlocking { api.sendRedPacket(RedPacketSendIn(myId, 10.0, "新年快乐")) }
        RalmevioApp.store.token = myToken
        compose.openRoute("pm/$peerId?name=$peer")
        compose.waitText("🧧 新年快乐")
        compose.onNodeWithText("🧧 新年快乐").performClick()
        compose.waitText("開")
        compose.onNodeWithText("開").performClick()
        compose.waitText("已领取 10 金币")
        // Me claimed the whole 10-coin packet, so the wallet reads exactly 10.
        assertEquals(10.0, runBlocking { api.wallet() }.coin.balance, 0.001)
    }

    @Test fun profileFollowAndFollowList() {
        compose.openRoute("user/$peerId")
        // Two nodes read "关注". The follow button carries the Button role, while the entry to the
        // following list has no role and is matched below by that absence.
        val followButton = hasText("关注") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
        // Waits for the profile to load, because onNode fails when nothing matches.
        compose.waitUntil(10_000) { compose.onAllNodes(followButton).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(followButton).performClick()
        compose.waitText("已关注")
        // Confirms the follow on the server, not only through the label change.
        assertTrue(runBlocking { api.myFollowing() }.any { it.id == peerId })
        // 我的关注列表 → 点一行回到对方主页
        compose.onNode(hasText("关注") and !SemanticsMatcher.keyIsDefined(SemanticsProperties.Role)).performClick()
        compose.waitText("我的关注")
        compose.waitText(peer)
        compose.onNodeWithText(peer).performClick()
        // "已关注" shows again, so tapping the row led back to the followed peer's profile.
        compose.waitText("已关注")
    }
}

/*
 * Round-trips each route group of the test backend through the real ApiClient.api. Each test
 * starts TestBackend, logs users in or registers extra ones, and changes the acting user by
 * swapping the stored token. The code helper turns HTTP failures into status codes. Server-side
 * setup such as granting coins, admin rights or reading mailed codes goes straight to
 * TestBackend.server. A plain OkHttpClient is used where a test needs raw bytes, a redirect header
 * or a URL outside the API.
 */
package com.ralmevio.stub

import com.ralmevio.community.testing.captchaAnswer
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.*
import com.ralmevio.community.testing.TestBackend
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** 通过 ApiClient.api 对桩服务做真实往返（每个路由组一次） */
@RunWith(RobolectricTestRunner::class)
class StubRoundTripTest {
    /**
     * These are getters, so each use reads the current client and server rather than a value
     * captured at construction.
     */
    private val api get() = ApiClient.api
    private val server get() = TestBackend.server

    /**
     * Runs before every test; the agg sign-in test depends on it because it never logs in.
     */
    @Before fun setUp() { TestBackend.start() }

    /** 注册另一个用户并返回 token（不切换当前登录） */
    private fun other(prefix: String): Pair<UserOut, String> = runBlocking {
        // The name is the prefix plus the nanosecond clock mod 1,000,000, for example fb_123456.
        // The password is the same one that loginNewUser users log in with.
        val t = api.register(RegisterIn("${prefix}_${System.nanoTime() % 1_000_000}", "secret123")); t.user to t.accessToken
    }
    /**
     * Later API calls act as the user who owns this token, which is how the tests switch sides.
     */
    private fun use(token: String) { RalmevioApp.store.token = token }
    /**
     * Success maps to 200 and an HttpException to its status; any other exception still fails the
     * test.
     */
    private fun code(block: suspend () -> Unit): Int = try { runBlocking { block() }; 200 } catch (e: HttpException) { e.code() }
    /**
     * A three-byte multipart part named file; uploadsAreServedBack expects exactly these bytes
     * back.
     */
    private fun png(name: String) = MultipartBody.Part.createFormData("file", name, byteArrayOf(1, 2, 3).toRequestBody("image/png".toMediaType()))

    @Test fun authMomentsCommentsLikes() = runBlocking {
        val name = TestBackend.loginNewUser("rt")
        // Logging in again replaces the token with a newly issued one for the same user.
        use(api.login(LoginIn(name, "secret123")).accessToken)
        // The backend answers a wrong password with 400.
        assertEquals(400, code { api.login(LoginIn(name, "wrong")) })
        val m = api.createMoment(MomentCreateIn(content = "你好 stub"))
        api.createComment(m.id, CommentCreateIn("第一条评论"))
        assertEquals(listOf("第一条评论"), api.comments(m.id).map { it.content })
        assertEquals(1, api.moments().first { it.id == m.id }.commentCount)
        // likeMoment toggles: the first call likes, and the second unlikes so the count falls back
        // to 0.
        assertTrue(api.likeMoment(m.id).liked)
        assertEquals(0, api.likeMoment(m.id).likeCount)
        assertEquals(listOf(m.id), api.searchMoments("你好 stub").map { it.id })
        // 邮箱验证码 → 改邮箱 → 找回密码
        api.sendCode(SendCodeIn("$name@mail.example", "bind"))
        // lastCode reads the code the backend generated. changeEmail consumes it, so the reset
        // needs a newly sent code.
        api.changeEmail(ChangeEmailIn("$name@mail.example", server.lastCode("$name@mail.example")!!))
        api.sendCode(SendCodeIn("$name@mail.example", "reset"))
        // Resetting also drops every token of the user, so the next call is a plain login with the
        // new password.
        api.resetPassword(ResetPasswordIn("$name@mail.example", server.lastCode("$name@mail.example")!!, "newpass1"))
        assertEquals(name, api.login(LoginIn(name, "newpass1")).user.username)
    }

    @Test fun uploadsAreServedBack() = runBlocking {
        TestBackend.loginNewUser("up")
        val avatar = api.uploadAvatar(png("a.png")).avatar
        // absUrl turns the stored avatar path into a full URL, which a separate client fetches.
        val body = OkHttpClient().newCall(Request.Builder().url(ApiClient.absUrl(avatar)).build()).execute().body!!.bytes()
        assertEquals(listOf<Byte>(1, 2, 3), body.toList())
    }

    @Test fun channelsJoinAndPost() = runBlocking {
        TestBackend.loginNewUser("ch")
        val c = api.createChannel(ChannelCreateIn("频道${System.nanoTime()}"))
        // The first toggle reports not joined, so the creator already belongs to the channel. The
        // second rejoins, leaving exactly this channel in joinedChannels.
        assertFalse(api.toggleJoin(c.id).joined)
        assertTrue(api.toggleJoin(c.id).joined)
        val m = api.createMoment(MomentCreateIn(content = "频道帖", channelId = c.id))
        assertEquals(listOf(m.id), api.channelMoments(c.id).map { it.id })
        assertEquals(listOf(c.id), api.joinedChannels().map { it.id })
    }

    @Test fun friendsChatRecallPinsBlacklist() = runBlocking {
        val (b, bTok) = other("fb")
        TestBackend.loginNewUser("fa")
        // Keeps a's token so the test can switch back after acting as b.
        val aTok = RalmevioApp.store.token!!
        api.sendFriendRequest(FriendRequestIn(b.username))
        use(bTok)
        // b accepts its single pending request, which is the one from a.
        api.acceptFriend(api.friendRequests().single().id)
        use(aTok)
        assertEquals(listOf(b.id), api.friends().map { it.id })
        val msg = api.sendMessage(ChatSendIn(content = "hi", receiverId = b.id))
        api.recall(msg.id)
        // A recalled message stays in the history with its recalled flag set.
        assertTrue(api.messages(b.id).single().isRecalled)
        assertTrue(api.pin(b.id).pinned)
        assertEquals(listOf(b.id), api.pins().pins)
        use(bTok)
        // b's unread total still counts the recalled message as one.
        assertEquals(1, api.unreadTotal().unread)
        // b blocks a through the peer of b's only conversation, after which a's next message gets
        // 403.
        api.block(api.conversations().single().peerId)
        use(aTok)
        assertEquals(403, code { api.sendMessage(ChatSendIn(content = "again", receiverId = b.id)) })
    }

    @Test fun followPmRedPacketNotifications() = runBlocking {
        val (b, bTok) = other("pb")
        val a = TestBackend.loginNewUser("pa")
        val aTok = RalmevioApp.store.token!!
        assertTrue(api.toggleFollow(b.id).followed)
        assertEquals(1, api.socialUser(b.id).followerCount)
        api.sendPm(b.id, PrivateMsgIn("私信"))
        // Sending 5 coins from an empty wallet gives 402.
        assertEquals(402, code { api.sendRedPacket(RedPacketSendIn(b.id, 5.0)) })
        server.creditCoins(a, 5)
        val rp = api.sendRedPacket(RedPacketSendIn(b.id, 5.0)).packet!!
        use(bTok)
        // Only the first message of the history is compared.
        assertEquals(listOf("私信"), api.pmHistory(api.pmConversations().single().user!!.id).map { it.content }.take(1))
        // b opens the packet for 5, while a's balance is back to 0 after sending.
        assertEquals(5, api.openRedPacket(rp.id).amount)
        assertEquals(5.0, api.wallet().coin.balance, 0.0)
        val n = api.notifications()
        // b's only notification is the follow; the private message and the red packet add no
        // entries to this list.
        assertEquals("follow", n.items.single().type)
        api.readAll()
        assertEquals(0, api.notifyUnread().unread)
        use(aTok)
        assertEquals(0.0, api.wallet().coin.balance, 0.0)
    }

    @Test fun appUploadReviewCommentDownload() = runBlocking {
        // other keeps the current login, and makeAdmin grants the role on the server.
        val admin = other("adm"); server.makeAdmin(admin.first.username)
        TestBackend.loginNewUser("dev")
        val devTok = RalmevioApp.store.token!!
        val app = api.createApp(AppCreateIn("工具App", extLink = "https://example.org/a.apk", icon = api.uploadAppIcon(png("i.png")).url))
        // While unreviewed, a non-admin cannot list pending apps and the public list leaves the
        // app out.
        assertEquals(403, code { api.pendingApps() })
        assertTrue(api.apps().none { it.id == app.id })
        use(admin.second)
        // The admin approves the app, after which the developer's app reports approved.
        api.reviewApp(app.id)
        use(devTok)
        api.addAppComment(app.id, AppCommentIn("好用", 4))
        assertEquals(listOf(4), api.appComments(app.id).map { it.rating })
        // The first recorded download makes the count 1.
        assertEquals(1, api.recordDownload(app.id).downloadCount)
        assertEquals("approved", api.myApps().single().status)
    }

    @Test fun paidResourceUnlockAndTip() = runBlocking {
        val (owner, ownerTok) = other("ro")
        use(ownerTok)
        // The owner publishes a paid resource priced at 3 coins.
        val r = api.createResource(ResourceCreateIn("资源", downloadUrl = "https://example.org/r.zip", isPaid = true, price = 3))
        val buyer = TestBackend.loginNewUser("rb")
        // Before unlocking, the detail carries no download URL.
        assertEquals("", api.resourceDetail(r.id).downloadUrl)
        assertEquals(402, code { api.resUnlock(r.id) })
        // 4 coins pay the price of 3 plus a tip of 1, so the buyer's wallet ends at 0 and the
        // owner's tip account at 4.
        server.creditCoins(buyer, 4)
        assertEquals("https://example.org/r.zip", api.resUnlock(r.id).url)
        assertEquals(1, api.resTip(r.id, ResTipIn(1)).count)
        api.addResourceComment(r.id, ResourceCommentIn("谢谢"))
        assertEquals(1, api.resourceComments(r.id).size)
        assertEquals(0.0, api.wallet().coin.balance, 0.0)
        use(ownerTok)
        assertEquals(4.0, api.tipAccount().balance, 0.0)
        assertEquals(owner.id, api.myResources().items.single().uploaderId)
    }

    @Test fun tasksSignLevelRank() = runBlocking {
        TestBackend.loginNewUser("tk")
        assertFalse(api.tasks().signedToday)
        // Signing grants 20, which is then the whole exp of this fresh user.
        assertEquals(20, api.sign().gained)
        // A second sign on the same day gives 400.
        assertEquals(400, code { api.sign() })
        assertTrue(api.taskMe().signedToday)
        assertEquals(20, api.myLevel().exp)
        assertTrue(api.taskRank("sign").items.any { it.isMe })
    }

    @Test fun coinsStartAtZeroRedeemRefusedShopVip() = runBlocking {
        val name = TestBackend.loginNewUser("vip")
        assertEquals(0, api.wallet().coin.balanceCents)
        // Starting from zero coins, a redeem card is refused, a month of VIP is unaffordable and
        // the member background upload is forbidden.
        assertEquals(400, code { api.redeem(RedeemBody("CARD-1234")) })
        assertEquals(402, code { api.buyVip(VipBuyIn("month")) })
        assertEquals(403, code { api.uploadVipBg(png("bg.png")) })
        // 70 coins cover every purchase and the swap below; balanceCents is back to 0 at the end.
        server.creditCoins(name, 70)
        assertTrue(api.buyVip(VipBuyIn("month")).isVip)
        assertTrue(api.uploadVipBg(png("bg.png")).url.isNotEmpty())
        assertTrue(api.buyFrame(1).owned)
        api.medalBuy(MedalBuyIn("early"))
        assertEquals(listOf("early"), api.medalWear(MedalWearIn(listOf("early"))).wearing)
        OkHttpClient().newCall(Request.Builder().url(api.wallet().xd.bankBindUrl).build()).execute().close()   // 浏览器里绑定小德银行
        api.swap(SwapReq(1000, "coin_to_xd"))
        // Swapping 1000 into xd leaves an xd balance of 1.0.
        assertEquals(1.0, api.swapInfo().xdBalance, 1e-9)
        assertEquals(0, api.wallet().coin.balanceCents)
        assertEquals(1, api.directMessages().size)
        assertTrue(api.redeemHistory().isEmpty())
    }

    @Test fun siteContentCaptchaQrGame() = runBlocking {
        TestBackend.loginNewUser("site")
        // Announcements, ads and FAQs come already seeded in the backend.
        assertTrue(api.announcements().isNotEmpty() && api.ads().isNotEmpty() && api.faqs().isNotEmpty())
        assertFalse(api.appVersion().force)
        val views = api.getSplash().ad!!.viewCount
        // Each splash fetch raises the ad's view count by one.
        assertEquals(views + 1, api.getSplash().ad!!.viewCount)
        // The QR session is created with a raw POST with an empty body, and the login token is cut
        // out of the response with the prefix pattern.
        val session = OkHttpClient().newCall(Request.Builder().url(server.base + "/api/auth/qr_session").post(ByteArray(0).toRequestBody()).build()).execute().body!!.string()
        val qr = Regex("RALMEVIO:LOGIN:\\w+").find(session)!!.value
        api.qrConfirm(QrConfirmIn(qr))
        // A QR token works only once: confirming it again gives 400.
        assertEquals(400, code { api.qrConfirm(QrConfirmIn(qr)) })
        assertEquals(0, api.issueGameToken().code)
    }

    @Test fun aggSignInHandsBackToApp() = runBlocking {
        // No one is logged in here; the captcha is solved with captchaAnswer to get a pass token.
        val cap = api.getCaptcha()
        val pt = api.aggPass(AggPassIn(cap.token, captchaAnswer(cap.question))).pt
        // Redirects are not followed, so the Location header can be read.
        val http = OkHttpClient.Builder().followRedirects(false).build()
        // The agg base URL comes from a system property.
        val start = System.getProperty("ralmevio.aggBaseUrl") + "/api/agg/start?type=qq&pt=$pt"
        val back = http.newCall(Request.Builder().url(start).build()).execute().header("Location")!!
        // The redirect hands back to the app's own URI scheme with a ticket.
        assertTrue(back, back.startsWith("ralmevio://agg?ticket="))
        // The ticket runs from just after ticket= up to the next & or the end of the string.
        val ticket = back.substringAfter("ticket=").substringBefore('&')
        val reg = api.aggRegister(AggRegisterIn(ticket, "agg_${System.nanoTime() % 100000}", "secret123"))
        assertEquals(0, reg.code)
        // The registration token becomes the current login, and the new account must show QQ as
        // bound.
        use(reg.token)
        assertTrue(api.aggBinds().binds.qq.bound)
    }
}

/*
 * Runs the View-based activities end to end. Each test builds one activity with Robolectric, often
 * with intent extras, fills EditText fields by their order in the view tree, clicks views found by
 * text, and waits for a toast, a finish or a backend change. Requests reach the in-process
 * TestBackend stub; its server object also supplies mailed codes, coin credits and stored user
 * fields. setUp logs in a fresh user before every test. The helpers walk the decor view
 * recursively, and waitUntil pumps the main looper between checks because results are posted back
 * asynchronously.
 */
package com.ralmevio.community.ui.legacy

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.test.core.app.ApplicationProvider
import com.ralmevio.community.MainActivity
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.core.AccountStore
import com.ralmevio.community.core.Api
import com.ralmevio.community.core.Prefs
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.RegisterIn
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.ui.ChannelDetailActivity
import com.ralmevio.community.ui.ChannelsActivity
import com.ralmevio.community.ui.ChatRoomActivity
import com.ralmevio.community.ui.DiaryEditActivity
import com.ralmevio.community.ui.LocalDiary
import com.ralmevio.community.ui.ForgotActivity
import com.ralmevio.community.ui.ImageViewerActivity
import com.ralmevio.community.ui.LoginActivity
import com.ralmevio.community.ui.MomentDetailActivity
import com.ralmevio.community.ui.PostMomentActivity
import com.ralmevio.community.ui.SecurityActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import kotlinx.coroutines.runBlocking
import java.time.Duration
import java.io.File

/** 旧版原生 Activity：各自由 intent 启动，连进程内桩服务 */
@RunWith(RobolectricTestRunner::class)
class LegacyActivitiesTest {
    /**
     * A getter, so each read fetches the application context of the running test.
     */
    private val ctx get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    private lateinit var user: String
    /**
     * Read through Prefs on each access, so it reflects whatever the last login stored.
     */
    private val token get() = Prefs.token(ctx)

    /**
     * loginNewUser returns the username; the tests log that user in with the password secret123.
     */
    @Before fun setUp() { user = TestBackend.loginNewUser("lg") }

    @Test fun loginActivityLogsIntoSharedTokenStore() {
        // Clearing the shared store first means the later isLoggedIn and token checks can only
        // pass from this activity's own login.
        RalmevioApp.store.clear()
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Index 0 is the username field and 1 the password field, by tree order; the wrong
        // password must produce the error toast before the retry.
        edits(a)[0].setText(user); edits(a)[1].setText("wrong-pass"); click(a, "登 录")
        waitUntil { ShadowToast.getTextOfLatestToast() == "用户名或密码错误" }
        edits(a)[1].setText("secret123"); click(a, "登 录")
        waitUntil { a.isFinishing }
        // nextStartedActivity returns the next intent the shadow recorded, which must target
        // MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(RalmevioApp.store.isLoggedIn)
        // The in-memory store and Prefs must hold the same token, and this username must be the
        // first entry of the saved account list.
        assertEquals(RalmevioApp.store.token, Prefs.token(a))
        assertEquals(user, AccountStore.list(a).getJSONObject(0).getString("username"))
    }

    @Test fun forgotResetsPasswordWithEmailCode() {
        val email = "$user@mail.example"
        // Binds the address through the API before the activity opens, so the reset flow starts
        // from an account that has this email.
        bindEmail(email)
        val a = Robolectric.buildActivity(ForgotActivity::class.java).setup().get()
        edits(a)[0].setText(email)
        click(a, "发送验证码")
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送，请查收邮箱" }
        // lastCode returns the latest code the stub server recorded for that address.
        edits(a)[1].setText(TestBackend.server.lastCode(email)); edits(a)[2].setText("newpass1")
        click(a, "重置密码")
        waitUntil { a.isFinishing }
        // Success is checked by an API login with the new password, not by anything on screen.
        assertTrue(Api.login(user, "newpass1").ok())
    }

    @Test fun securityChangesPassword() {
        val a = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        // Indexes 0 and 1 are the old and new password fields.
        edits(a)[0].setText("secret123"); edits(a)[1].setText("changed9")
        click(a, "确认修改密码")
        waitUntil { ShadowToast.getTextOfLatestToast() == "密码修改成功，请重新登录" }
        assertTrue(Api.login(user, "changed9").ok())
    }

    @Test fun securityChangesUsername() {
        val a = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        // Indexes 2 and 3 are the new username and the password that confirms it.
        edits(a)[2].setText("${user}_n"); edits(a)[3].setText("secret123")
        click(a, "确认修改用户名")
        // Waits on Prefs instead of a toast, so the activity must also update the stored username.
        waitUntil { Prefs.username(a) == "${user}_n" }
        assertTrue(Api.login("${user}_n", "secret123").ok())
    }

    @Test fun securityRebindsEmail() {
        val email = "$user@new.example"
        val a = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        // Indexes 4 and 5 are the new email and its code.
        edits(a)[4].setText(email)
        click(a, "发送验证码")
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        edits(a)[5].setText(TestBackend.server.lastCode(email))
        click(a, "确认换绑邮箱")
        waitUntil { ShadowToast.getTextOfLatestToast() == "邮箱换绑成功" }
        // Reads the email back from the server through the me endpoint.
        assertEquals(email, Api.me(token).json()!!.optString("email"))
    }

    @Test fun imageViewerShowsImageAndVideo() {
        // Uploads a small PNG so the viewer gets a URL that the stub serves.
        val url = upload("/api/users/images")
        val img = Robolectric.buildActivity(ImageViewerActivity::class.java, Intent(ctx, ImageViewerActivity::class.java).putExtra("url", url)).setup().get()
        // The image loads asynchronously; the wait ends once any ImageView in the tree has a
        // drawable.
        waitUntil { find<ImageView>(img).any { it.drawable != null } }
        val vid = Robolectric.buildActivity(ImageViewerActivity::class.java,
            Intent(ctx, ImageViewerActivity::class.java).putExtra("url", "/uploads/videos/a.mp4").putExtra("video", true)).setup().get()
        // The relative video path must be expanded with Api.fullUrl before it reaches the
        // VideoView. There is no wait here, so the URI must already be set after setup.
        assertEquals(Api.fullUrl("/uploads/videos/a.mp4"), shadowOf(find<VideoView>(vid).single()).videoURIString)
    }

    @Test fun channelDetailListsChannelPosts() {
        // The new channel's id comes from the create response and is passed as the last argument
        // to publishMoment, so the post lands in that channel.
        val cid = Api.createChannel(token, "频道$user", "简介", "").json()!!.getInt("id")
        assertTrue(Api.publishMoment(token, "频道里的帖子", emptyList(), "", cid).ok())
        val a = Robolectric.buildActivity(ChannelDetailActivity::class.java,
            Intent(ctx, ChannelDetailActivity::class.java).putExtra("cid", cid).putExtra("name", "频道$user")).setup().get()
        // Seeing the post text shows the activity loaded posts for the cid extra.
        waitUntil { texts(a).contains("频道里的帖子") }
    }

    @Test fun momentDetailCommentsRepliesAndLikes() {
        val id = Api.publishMoment(token, "详情正文", emptyList(), "", 0).json()!!.getInt("id")
        val a = Robolectric.buildActivity(MomentDetailActivity::class.java, Intent(ctx, MomentDetailActivity::class.java).putExtra("id", id)).setup().get()
        waitUntil { texts(a).contains("详情正文") }
        // single() fails unless the detail screen has exactly one EditText.
        edits(a).single().setText("第一条评论"); click(a, "发送")
        waitUntil { texts(a).contains("第一条评论") }
        // Clicking reply must put the input into reply mode, shown by a hint that begins with the
        // reply-to prefix.
        click(a, "回复")
        waitUntil { edits(a).single().hint.startsWith("回复 @") }
        edits(a).single().setText("楼中回复"); click(a, "发送")
        // Besides the nested reply, a text made of two spaces followed by the reply label must
        // appear.
        waitUntil { texts(a).contains("楼中回复") && texts(a).contains("  回复") }
        // The like label shows a count of 0 before the click and must show 1 after it.
        click(a, "♡ 0")
        waitUntil { texts(a).contains("❤ 1") }
    }

    @Test fun postMomentUploadsImageAndPublishes() {
        val a = Robolectric.buildActivity(PostMomentActivity::class.java).setup().get()
        // The image button starts a picker for a result; the test answers that request with the
        // file URI of a generated PNG.
        click(a, "+ 图片")
        val pick = shadowOf(a).nextStartedActivityForResult
        val f = png("pick.png")
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        waitUntil { ShadowToast.getTextOfLatestToast() == "已添加" }
        TestBackend.server.creditCoins(user, 30) // 发视频需会员：测试充值后开通月卡
        assertTrue(Api.post("/api/vip/buy", JSONObject().put("plan", "month"), token).ok())
        click(a, "+ 视频")
        // The same PNG file is returned as the video pick result.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        waitUntil { ShadowToast.getTextOfLatestToast() == "视频已添加" }
        assertTrue(texts(a).any { it.startsWith("⬆ 上传中") }) // 上传进度
        edits(a).single().setText("带图的动态"); click(a, "发布")
        waitUntil { a.isFinishing }
        // Parses channel 0's moments as a JSON array and takes the one with matching content;
        // first throws if it is absent.
        val mine = JSONArray(Api.channelMoments(0, token).body).let { arr -> (0 until arr.length()).map { arr.getJSONObject(it) } }
            .first { it.optString("content") == "带图的动态" }
        // The publish must carry exactly one uploaded image and one video.
        assertEquals(1, mine.getJSONArray("images").length())
        assertEquals(1, mine.getJSONArray("videos").length())
    }

    @Test fun channelsPageJoinsThenOpensChannel() {
        val cid = Api.createChannel(token, "我的$user", "", "").json()!!.getInt("id")
        Api.joinChannel(token, cid) // 创建者自动加入，先退出
        val a = Robolectric.buildActivity(ChannelsActivity::class.java).setup().get()
        click(a, "我创建的")
        // The created-by-me tab must list the channel with a join button, which shows the user is
        // outside it after the join call above.
        waitUntil { texts(a).contains("我的$user") && texts(a).contains("加入") }
        click(a, "加入")
        waitUntil { texts(a).contains("已加入") }
        // Clicking the channel name must start ChannelDetailActivity with the id in the cid extra.
        click(a, "我的$user")
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ChannelDetailActivity::class.java.name, next.component!!.className)
        assertEquals(cid, next.getIntExtra("cid", 0))
    }

    @Test fun diaryEditSavesLocally() {
        val a = Robolectric.buildActivity(DiaryEditActivity::class.java).setup().get()
        edits(a)[0].setText("周五"); edits(a)[1].setText("写了测试")
        click(a, "保存")
        // No wait is used, so the save and finish must happen within the click.
        assertTrue(a.isFinishing)
        // LocalDiary returns a JSON array, and the new entry must be at index 0.
        assertEquals("写了测试", LocalDiary.load(a).getJSONObject(0).getString("content"))
    }

    @Test fun chatRoomPollsRecallsAndSetsBackground() {
        // Stores the current user's id in Prefs before the chat opens.
        val me = Api.me(token).json()!!.getInt("id"); Prefs.setUserId(ctx, me)
        // Registers the peer through ApiClient; the response gives both the peer's access token
        // and id.
        val peer = runBlocking { ApiClient.api.register(RegisterIn("${user}_p", "secret123")) }
        fun say(tk: String, to: Int, text: String) = assertTrue(Api.post("/api/chat/send", JSONObject().put("receiver_id", to).put("content", text), tk).ok())
        // Sends one message in each direction, so the room must show both sides.
        say(peer.accessToken, me, "你好A"); say(token, peer.user.id, "你好B")
        val a = Robolectric.buildActivity(ChatRoomActivity::class.java, Intent(ctx, ChatRoomActivity::class.java)
            .putExtra("peer_id", peer.user.id).putExtra("peer_nickname", "对方")).setup().get()
        waitUntil { texts(a).containsAll(listOf("对方", "你好A", "你好B")) }
        say(peer.accessToken, me, "第二条")
        // Moves the main looper clock forward three seconds, so a timed fetch in the room can pick
        // up the new message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitUntil { texts(a).contains("第二条") }
        // Long-pressing the user's own message opens the item dialog.
        find<TextView>(a).first { it.text.toString() == "你好B" }.performLongClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0) // 撤回
        // The recall notice must appear and the original text must be gone.
        waitUntil { texts(a).contains("消息已撤回") && !texts(a).contains("你好B") }
        click(a, "背景")
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1) // 深蓝
        // The chosen background must be saved both on the server's user record and in Prefs.
        waitUntil { TestBackend.server.users[me]!!.chatBg == "#0B1220" }
        assertEquals("#0B1220", Prefs.chatBg(a))
    }

    // ── helpers ──
    private fun bindEmail(email: String) {
        // Requests a bind code, so the stub has one recorded for lastCode.
        Api.sendCode(email, "bind")
        assertTrue(Api.changeEmail(token, email, TestBackend.server.lastCode(email)!!).ok())
    }
    private fun upload(path: String): String {
        val f = png("u.png")
        // The progress callback is ignored here; the url field of the response is returned.
        return JSONObject(Api.uploadFile(path, "file", f, token) { _, _, _ -> }.body).getString("url")
    }
    private fun png(name: String) = File(ctx.cacheDir, name).apply {
        // Writes a 4×4 ARGB bitmap as a PNG, so the file is a decodable image.
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    /**
     * Depth-first, each parent before its children.
     */
    private fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
    /**
     * reified lets filterIsInstance keep only views of type T.
     */
    private inline fun <reified T : View> find(a: Activity): List<T> = all(a.window.decorView).filterIsInstance<T>()
    /**
     * EditText is a subclass of TextView, so inputs are dropped to keep only displayed text.
     */
    private fun texts(a: Activity) = find<TextView>(a).filter { it !is EditText }.map { it.text.toString() }
    private fun edits(a: Activity) = find<EditText>(a)
    private fun click(a: Activity, label: String) {
        // 点到的文字本身没有监听时交给带监听的上层（整张卡片）
        var v: View = find<TextView>(a).first { it.text.toString() == label }
        // Climbs to the nearest ancestor that has a click listener.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        // Idles the main looper so work posted by the click runs before the caller continues.
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun waitUntil(cond: () -> Boolean) {
        // Gives a ten-second deadline.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Runs posted main-thread work first, since background results are delivered there.
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            // Throws IllegalStateException with "timed out" once the deadline has passed.
            check(System.currentTimeMillis() < end) { "timed out" }
            // A short sleep lets background threads make progress between checks.
            Thread.sleep(20)
        }
    }
}

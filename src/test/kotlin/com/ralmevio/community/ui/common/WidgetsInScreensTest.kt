/*
 * Exercises shared ui/common widgets inside the real screens that host them. Covered: the sticker
 * panel in a private message, the image viewer and video player in a post, the comment dialog,
 * sharing and inline comments on a resource, and the download manager's YunX disclaimer and record
 * deletion. Each test logs in fresh users against the StubServer, seeds data through the API, and
 * opens a route with openRoute. Effects are confirmed through the API, DownloadCore, preferences
 * or started intents. All tests run at SDK 35 on a 411×900 dp screen.
 */
package com.ralmevio.community.ui.common

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasText
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.DownloadCore
import com.ralmevio.community.data.MomentCreateIn
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResourceCommentIn
import com.ralmevio.community.data.ResourceCreateIn
import com.ralmevio.community.data.UserOut
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import com.ralmevio.community.testing.waitText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** ui/common 的小部件，在已经打开它们的页面里（经 MainActivity 与 App 的 NavHost）。 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h900dp")
class WidgetsInScreensTest {
    @get:Rule val compose = AppComposeRule()
    private val ctx get() = ApplicationProvider.getApplicationContext<Context>()

    /** 私信：😊 打开贴纸面板，点一张贴纸写入 [标签]，发出后消息里按贴纸图显示 */
    @Test fun stickerPanelInPrivateMessage() {
        TestBackend.loginNewUser("peer")
        // The peer's id is read from the stored user before switching to the second account, so
        // the message goes to another user.
        val peerId = Gson().fromJson(RalmevioApp.store.currentUserJson, UserOut::class.java).id
        TestBackend.loginNewUser("me")
        compose.openRoute("pm/$peerId?name=peer")
        compose.onNodeWithText("😊").performClick()
        compose.onNodeWithContentDescription("微笑").performClick()
        // Tapping the sticker inserts its label, in brackets, into the message input.
        compose.onNode(hasSetTextAction() and hasText("[微笑]")).assertExists()
        compose.onNodeWithText("😊").performClick()     // 收起面板
        assertTrue(compose.onAllNodesWithContentDescription("微笑").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("发送").performClick()
        // The server's history confirms the label text was sent.
        compose.waitUntil(10_000) { runBlocking { ApiClient.api.pmHistory(peerId) }.any { it.content == "[微笑]" } }
        // The description shows again, now on the sent message that renders the sticker.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("微笑").fetchSemanticsNodes().isNotEmpty() }
    }

    /** 动态详情：点图片打开全屏查看器；点视频打开播放器（播放/暂停、拖动进度条跳转、全屏） */
    @Test fun imageViewerAndVideoPlayerFromPost() {
        TestBackend.loginNewUser("media")
        // One image path and one video path, giving two media boxes in the post.
        val m = runBlocking { ApiClient.api.createMoment(MomentCreateIn("带图的帖子", "正文", listOf("/static/a.png"), listOf("/static/v.mp4"), 0)) }
        compose.openRoute("detail/${m.id}")
        compose.waitText("带图的帖子")
        // Matches clickable, text-free nodes taller than 150 dp in pixels, e.g. at density 2.625
        // the limit is 393.75 px and a 200 dp box is 525 px. Index 0 is the image and index 1 the
        // video.
        val media = SemanticsMatcher("media") {
            it.config.contains(SemanticsActions.OnClick) && !it.config.contains(SemanticsProperties.Text) &&
                it.size.height > 150 * it.layoutInfo.density.density   // 200dp 高的图 / 视频
        }
        compose.onAllNodes(media)[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithContentDescription("关闭").performClick()
        assertTrue(compose.onAllNodesWithContentDescription("关闭").fetchSemanticsNodes().isEmpty())
        // 视频：点开播放器；准备好（60 秒）后自动播放，播放中每 300ms 同步进度，Compose 不空闲，时钟改为手动推进
        compose.onAllNodes(media)[1].performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithContentDescription("全屏").assertExists()
        compose.mainClock.autoAdvance = false
        // The VideoView sits in the player dialog's window and is found with findVideo.
        val vv = findVideo(ShadowDialog.getLatestDialog().window!!.decorView)!!
        // Every MediaPlayer created from here on reports a duration of 60 000 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Prepared is fired by hand, so the player gets its 60 s duration and starts playing.
        shadowOf(vv).onPreparedListener.onPrepared(MediaPlayer().apply { setDataSource("v.mp4"); prepare() })
        compose.waitForIdle()
        compose.mainClock.advanceTimeBy(500)
        // While playing, one node carries the description 播放; after pausing there are two.
        assertEquals(1, compose.onAllNodesWithContentDescription("播放").fetchSemanticsNodes().size)
        compose.onNodeWithContentDescription("播放").performClick()      // 暂停
        compose.waitForIdle()
        compose.mainClock.advanceTimeBy(500)
        assertEquals(2, compose.onAllNodesWithContentDescription("播放").fetchSemanticsNodes().size)
        // 进度条拖到 30 秒：播放器跳到 30000ms
        val bar = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
        // Sets progress to 30 000 on the 0 to 60 000 range, half of the duration.
        compose.onNode(bar).performSemanticsAction(SemanticsActions.SetProgress) { it(30_000f) }
        compose.waitForIdle()
        compose.mainClock.advanceTimeBy(500)
        // The seek reached the VideoView itself, not only the bar.
        assertEquals(30_000, vv.currentPosition)
        assertEquals(ProgressBarRangeInfo(30_000f, 0f..60_000f), compose.onNode(bar).fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo])
        compose.onNodeWithContentDescription("全屏").performClick()
        compose.mainClock.advanceTimeBy(500)
    }

    /**
     * Depth-first: returns v if it is a VideoView, otherwise the first match among its children,
     * or null.
     */
    private fun findVideo(v: View): VideoView? = v as? VideoView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { findVideo(it) }

    /** 资源详情：写评论对话框里点表情，发送后评论到服务器；分享按钮打开分享面板 */
    @Test fun commentDialogAndShareOnResource() {
        TestBackend.loginNewUser("uploader")
        val r = runBlocking { Repo.api.createResource(ResourceCreateIn("贴图包", summary = "简介", downloadUrl = "https://example.org/a.zip", isPaid = false, price = 0)) }
        // A second user reads, so the comment is not written by the uploader.
        TestBackend.loginNewUser("reader")
        compose.openRoute("resource_detail/${r.id}")
        compose.waitText("写评论")
        compose.onNodeWithText("写评论").performClick()
        // hasAnyAncestor(isDialog()) picks the dialog's input over any other text field on the
        // page.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("好用")
        compose.onNodeWithText(COMMENT_EMOJIS[0]).performClick()
        compose.onNodeWithText("发送").performClick()
        // The emoji is appended after the typed text, so the server should hold the two joined.
        compose.waitUntil(10_000) { runBlocking { Repo.api.resourceComments(r.id) }.any { it.content == "好用" + COMMENT_EMOJIS[0] } }
        compose.onNodeWithContentDescription("分享").performClick()
        // Sharing goes through a chooser whose EXTRA_INTENT carries the share text.
        val chooser = shadowOf(RalmevioApp.instance).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("https://community.example/web.html#file"))
        shadowOf(RalmevioApp.instance).checkActivities(true)     // 没有能分享的应用：文案复制到剪贴板
        compose.onNodeWithContentDescription("分享").performClick()
        // With no app to share to, the clipboard holds exactly the share text.
        assertEquals(text, (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
    }

    /** 资源详情的评论区：长评「展开全部」，内联输入发送，只能删自己的评论 */
    @Test fun inlineCommentSectionOnResource() {
        TestBackend.loginNewUser("up")
        val r = runBlocking { Repo.api.createResource(ResourceCreateIn("字体包", summary = "简介", downloadUrl = "https://example.org/f.zip", isPaid = false, price = 0)) }
        // A 130-character comment by the uploader; the test expects it to show 展开全部.
        runBlocking { Repo.api.addResourceComment(r.id, ResourceCommentIn("长".repeat(130))) }
        TestBackend.loginNewUser("rd")
        compose.openRoute("resource_detail/${r.id}")
        compose.waitText("展开全部")
        compose.onNodeWithText("展开全部").performClick()
        compose.waitText("收起")
        assertTrue(compose.onAllNodesWithText("删除").fetchSemanticsNodes().isEmpty())   // 别人的评论不能删
        compose.onNode(hasSetTextAction()).performTextInput("不错")
        compose.onNodeWithContentDescription("发送").performClick()
        compose.waitText("删除")       // 新评论在最上，自己的可删
        compose.onNodeWithText("删除").performClick()
        // Two comments existed; after deleting its own, one is left on the server.
        compose.waitUntil(10_000) { runBlocking { Repo.api.resourceComments(r.id) }.size == 1 }
    }

    /** 下载管理：云析入口先要勾选并同意声明；删除一条任务选「只删记录」后从列表消失 */
    @Test fun yunXDisclaimerAndDeleteDownload() {
        TestBackend.loginNewUser("dl")
        // The test expects this download to fail, as the later wait for status error shows.
        val id = DownloadCore.start(ctx, TestBackend.server.base + "/no-such-file.bin", "x.bin", "坏链接文件")
        compose.openRoute("downloads")
        compose.onNodeWithText("云析 YunX").performClick()
        compose.onNodeWithText("继续").performClick()     // 未勾选：不放行
        compose.onNodeWithText("我已阅读并同意上述声明").performClick()
        compose.onNodeWithText("继续").performClick()
        compose.waitForIdle()
        // Agreement is stored as agreed in the ralmevio_yunx preferences.
        assertTrue(ctx.getSharedPreferences("ralmevio_yunx", Context.MODE_PRIVATE).getBoolean("agreed", false))
        val opened = shadowOf(RalmevioApp.instance).nextStartedActivity
        // After agreeing, continuing launches a view intent.
        assertEquals(Intent.ACTION_VIEW, opened.action)

        // The task must reach error before the 已完成 1 tab is opened to list it.
        compose.waitUntil(10_000) { DownloadCore.find(id)?.status == "error" }
        compose.onNodeWithText("已完成 1").performClick()
        compose.waitText("坏链接文件")
        compose.onNodeWithContentDescription("删除").performClick()
        compose.onNodeWithText("只删记录").performClick()
        // Choosing 只删记录 removes the task from DownloadCore.
        compose.waitUntil(10_000) { DownloadCore.find(id) == null }
    }
}

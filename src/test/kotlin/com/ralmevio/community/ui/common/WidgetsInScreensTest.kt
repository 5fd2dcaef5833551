package com.ralmevio.community.ui.common

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.DownloadCore
import com.ralmevio.community.data.MomentCreateIn
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResourceCreateIn
import com.ralmevio.community.data.UserOut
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** ui/common 的小部件，在已经打开它们的页面里（经 MainActivity 与 App 的 NavHost）。 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h900dp")
class WidgetsInScreensTest {
    @get:Rule val compose = AppComposeRule()
    private val ctx get() = ApplicationProvider.getApplicationContext<Context>()

    private fun waitFor(m: SemanticsMatcher) = until { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }

    /** 贴纸面板、图片查看器打开后 Compose 不再空闲：时钟改为手动推进，直到条件成立 */
    private fun until(cond: () -> Boolean) {
        if (compose.mainClock.autoAdvance) return compose.waitUntil(10_000, cond)
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
            compose.mainClock.advanceTimeBy(100); Thread.sleep(20)
        }
    }

    /** 私信：😊 打开贴纸面板，点一张贴纸写入 [标签]，发出后消息里按贴纸图显示 */
    @Test fun stickerPanelInPrivateMessage() {
        TestBackend.loginNewUser("peer")
        val peerId = Gson().fromJson(RalmevioApp.store.currentUserJson, UserOut::class.java).id
        TestBackend.loginNewUser("me")
        compose.openRoute("pm/$peerId?name=peer")
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("😊").performClick()
        compose.mainClock.advanceTimeBy(500)     // 面板滑出
        waitFor(hasContentDescription("微笑"))
        compose.onNodeWithContentDescription("微笑").performClick()
        waitFor(hasSetTextAction() and hasText("[微笑]"))
        compose.onNodeWithText("😊").performClick()     // 收起面板
        until { compose.onAllNodes(hasContentDescription("微笑")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("发送").performClick()
        until { runBlocking { ApiClient.api.pmHistory(peerId) }.any { it.content == "[微笑]" } }
        waitFor(hasContentDescription("微笑"))
    }

    /** 动态详情：点图片打开全屏查看器，点视频打开播放器（播放/暂停、全屏） */
    @Test fun imageViewerAndVideoPlayerFromPost() {
        TestBackend.loginNewUser("media")
        val m = runBlocking { ApiClient.api.createMoment(MomentCreateIn("带图的帖子", "正文", listOf("/static/a.png"), listOf("/static/v.mp4"), 0)) }
        compose.openRoute("detail/${m.id}")
        waitFor(hasText("带图的帖子"))
        val media = SemanticsMatcher("media") {
            it.config.contains(SemanticsActions.OnClick) && !it.config.contains(SemanticsProperties.Text) &&
                it.size.height > 150 * it.layoutInfo.density.density   // 200dp 高的图 / 视频
        }
        compose.mainClock.autoAdvance = false
        compose.onAllNodes(media)[0].performSemanticsAction(SemanticsActions.OnClick)
        waitFor(hasContentDescription("关闭"))
        compose.onNodeWithContentDescription("关闭").performClick()
        until { compose.onAllNodes(hasContentDescription("关闭")).fetchSemanticsNodes().isEmpty() }
        // 视频：底部播放键切换播放/暂停，全屏键切换全屏
        compose.onAllNodes(media)[1].performSemanticsAction(SemanticsActions.OnClick)
        waitFor(hasContentDescription("全屏"))
        compose.onAllNodes(hasContentDescription("播放"))[1].performClick()
        compose.mainClock.advanceTimeBy(500)
        assertEquals(1, compose.onAllNodes(hasContentDescription("播放")).fetchSemanticsNodes().size)  // 播放中只剩底部键
        compose.onNodeWithContentDescription("播放").performClick()
        compose.mainClock.advanceTimeBy(500)
        assertEquals(2, compose.onAllNodes(hasContentDescription("播放")).fetchSemanticsNodes().size)
        compose.onNodeWithContentDescription("全屏").performClick()
        compose.mainClock.advanceTimeBy(500)
    }

    /** 资源详情：写评论对话框里点表情，发送后评论到服务器；分享按钮打开分享面板 */
    @Test fun commentDialogAndShareOnResource() {
        TestBackend.loginNewUser("uploader")
        val r = runBlocking { Repo.api.createResource(ResourceCreateIn("贴图包", summary = "简介", downloadUrl = "https://example.org/a.zip", isPaid = false, price = 0)) }
        TestBackend.loginNewUser("reader")
        compose.openRoute("resource_detail/${r.id}")
        waitFor(hasText("写评论"))
        compose.onNodeWithText("写评论").performClick()
        waitFor(hasText("表情"))
        compose.onNode(hasSetTextAction()).performTextInput("好用")
        compose.onNodeWithText(COMMENT_EMOJIS[0]).performClick()
        compose.onNodeWithText("发送").performClick()
        compose.waitUntil(10_000) { runBlocking { Repo.api.resourceComments(r.id) }.any { it.content == "好用" + COMMENT_EMOJIS[0] } }
        compose.onNodeWithContentDescription("分享").performClick()
        val chooser = shadowOf(RalmevioApp.instance).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("https://community.example/web.html#file"))
    }

    /** 下载管理：云析入口先要勾选并同意声明；删除一条任务选「只删记录」后从列表消失 */
    @Test fun yunXDisclaimerAndDeleteDownload() {
        TestBackend.loginNewUser("dl")
        val id = DownloadCore.start(ctx, TestBackend.server.base + "/no-such-file.bin", "x.bin", "坏链接文件")
        compose.openRoute("downloads")
        compose.onNodeWithText("云析 YunX").performClick()
        waitFor(hasText("我已阅读并同意上述声明"))
        compose.onNodeWithText("继续").performClick()     // 未勾选：不放行
        compose.onNodeWithText("我已阅读并同意上述声明").performClick()
        compose.onNodeWithText("继续").performClick()
        compose.waitForIdle()
        assertTrue(ctx.getSharedPreferences("ralmevio_yunx", Context.MODE_PRIVATE).getBoolean("agreed", false))
        val opened = shadowOf(RalmevioApp.instance).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)

        until { DownloadCore.find(id)?.status == "error" }
        compose.onNodeWithText("已完成 1").performClick()
        waitFor(hasText("坏链接文件"))
        compose.onNodeWithContentDescription("删除").performClick()
        compose.onNodeWithText("只删记录").performClick()
        compose.waitUntil(10_000) { DownloadCore.find(id) == null }
    }
}

/*
 * Drives the resource screens (detail, upload, mine list, search) through the app's routes against
 * the in-process stub server. Most tests upload a resource as one user and then switch to a second
 * fresh user. Unlocking, liking, tipping and reporting then act on someone else's resource. The
 * NavController from the last opened route is kept in nav, so tests can check or change the
 * current destination. Results are confirmed through Repo.api, server tables, DownloadCore, the
 * clipboard or the intents the app starts.
 */
package com.ralmevio.community.ui.resource

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavController
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.DownloadCore
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResourceCreateIn
import com.ralmevio.community.data.ResourceOut
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import com.ralmevio.community.testing.SNACKBAR_WAIT_MS
import com.ralmevio.community.ui.appstore.startedIntent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** 资源（resource_detail / resource_upload / resource_mine / resource_search），经 MainActivity 对进程内桩服务。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
// 不设 w/h 限定符：Robolectric 下带输入框的对话框（打赏、举报、评论）在设了宽高限定符时永不空闲（robolectric#8460）
@Config(sdk = [35])
class ResourceTest {
    @get:Rule val compose = AppComposeRule()
    /**
     * Set by open; reading it before any open call throws, as lateinit does.
     */
    private lateinit var nav: NavController

    /**
     * Every route is opened through here, so nav always belongs to the latest screen.
     */
    private fun open(route: String) { nav = compose.openRoute(route) }

    /** 另一个用户上传资源，再换成新登录的用户（返回其用户名） */
    private fun othersResource(name: String, price: Int = 0, url: String = "https://example.org/$name.zip", shots: List<String> = emptyList()): Pair<ResourceOut, String> {
        // The uploader account is used only for the create call. The second login makes the reader
        // current, and its name is returned so the test can credit that user.
        TestBackend.loginNewUser("upl")
        // A positive price marks the resource as paid; a price of 0 makes it free.
        val r = runBlocking { Repo.api.createResource(ResourceCreateIn(name, summary = "简介", downloadUrl = url, isPaid = price > 0, price = price, screenshots = shots)) }
        return r to TestBackend.loginNewUser("rdr")
    }

    private fun openDetail(r: ResourceOut) {
        open("resource_detail/${r.id}")
        // The like button appearing marks the detail as loaded.
        compose.waitUntilAtLeastOneExists(hasText("点赞"), 10_000)
    }

    @Test fun paidUnlockIsRefusedWithoutCoinsThenOpensDownload() {
        val (r, buyer) = othersResource("付费资源", price = 10)
        openDetail(r)
        compose.onNodeWithText("支付 10 金币下载").performClick()
        compose.waitUntilAtLeastOneExists(hasText("金币不足"), 10_000)
        // The unlock state is read from the server, not from the screen.
        assertFalse(runBlocking { Repo.api.resourceDetail(r.id).unlocked })
        TestBackend.server.creditCoins(buyer, 10)
        compose.onNodeWithText("支付 10 金币下载").performClick()
        // Waits past the snackbar until the unlocked download button is shown.
        compose.waitUntilAtLeastOneExists(hasText("立即下载"), SNACKBAR_WAIT_MS)
        assertTrue(runBlocking { Repo.api.resourceDetail(r.id).unlocked })
        compose.onNodeWithText("立即下载").performClick()
        // 下载方式选择框：文件名取自直链；浏览器打开走系统选择器
        compose.waitUntilAtLeastOneExists(hasText("付费资源.zip"), 10_000)
        compose.onNodeWithText("浏览器打开").performClick()
        var chooser: Intent? = null
        // Opening in the browser starts a chooser. The view intent wrapped inside it must carry
        // the direct link.
        compose.waitUntil(10_000) { startedIntent(Intent.ACTION_CHOOSER)?.also { chooser = it } != null }
        val view = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW to "https://example.org/付费资源.zip", view.action to view.dataString)
    }

    @Test fun inAppDownloadStartsTaskAndOpensDownloads() {
        // The file URL lives on the stub server, so the in-app download can actually fetch it.
        val url = TestBackend.server.base + "/uploads/dl_demo.zip"
        val (r, _) = othersResource("内置资源", url = url)
        openDetail(r)
        compose.onNodeWithText("立即下载").performClick()
        compose.waitUntilAtLeastOneExists(hasText("内置下载"), 10_000)
        compose.onNodeWithText("内置下载").performClick()
        compose.waitUntilAtLeastOneExists(hasText("已开始下载"), 10_000)
        // DownloadCore.taskId derives the task id from the URL, so the same URL finds the task
        // that was just started.
        assertNotNull(DownloadCore.find(DownloadCore.taskId(url)))
        compose.onNodeWithText("查看下载").performClick()
        compose.waitUntil(10_000) { nav.currentDestination?.route == "downloads" }
    }

    @Test fun likeIsSentToServer() {
        val (r, _) = othersResource("点赞资源")
        openDetail(r)
        compose.onNodeWithText("点赞").performClick()
        // The server's like count must reach 1.
        compose.waitUntil(10_000) { runBlocking { Repo.api.resourceDetail(r.id).likes } == 1 }
    }

    @Test fun tipGoesToAuthor() {
        val (r, me) = othersResource("打赏资源")
        // 10 coins cover the 10-coin tip picked below.
        TestBackend.server.creditCoins(me, 10)
        openDetail(r)
        compose.onNodeWithText("打赏").performClick()
        compose.onNodeWithText("10 币").performClick()
        // The detail screen and the dialog both show 打赏; the last node in the tree is clicked to
        // confirm.
        compose.onAllNodesWithText("打赏").onLast().performClick()
        compose.waitUntilAtLeastOneExists(hasText("打赏成功"), 10_000)
        // The tip total is read from the server.
        assertEquals(10, runBlocking { Repo.api.resourceDetail(r.id).tipTotal })
    }

    @Test fun copyLinkShareReportAndOpenUploader() {
        val (r, _) = othersResource("分享资源")
        openDetail(r)
        compose.onNodeWithText("复制链接").performClick()
        val cm = RalmevioApp.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copying puts the resource's download URL on the clipboard.
        assertEquals(r.downloadUrl, cm.primaryClip!!.getItemAt(0).text.toString())
        compose.onNodeWithContentDescription("分享").performClick()
        // Sharing wraps a send intent in a chooser.
        val share = startedIntent(Intent.ACTION_CHOOSER)!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        compose.onNodeWithContentDescription("举报").performClick()
        compose.onNodeWithText("提交举报").performClick()
        // The report is found in the server's reports table by target type and target id.
        compose.waitUntil(10_000) { TestBackend.server.table("reports").values.any { it["target_type"] == "resource" && it["target_id"] == r.id } }
        compose.onNodeWithText(r.uploaderName).performClick()
        compose.waitUntil(10_000) { nav.currentDestination?.route == "user/{id}" }
        // Tapping the uploader's name opens their page, with the uploader id passed as an Int
        // argument.
        assertEquals(r.uploaderId, nav.currentBackStackEntry?.arguments?.getInt("id"))
    }

    @Test fun imagesOpenInViewer() {
        val (r, _) = othersResource("图片资源", shots = listOf("/uploads/a.png", "/uploads/b.png"))
        openDetail(r)
        // With two screenshots the button shows the count 2, and the viewer opens at image 1 of 2.
        compose.onNodeWithText("查看图片（2）").performClick()
        compose.waitUntilAtLeastOneExists(hasText("1 / 2"), 10_000)
    }

    @Test fun uploadFreeResourceThenListedInMine() {
        TestBackend.loginNewUser("upres")
        open("resource_upload")
        compose.waitUntilAtLeastOneExists(hasText("上传资源"), 10_000)
        // Fields are found by their placeholder text.
        compose.onNode(hasSetTextAction() and hasText("请输入资源名称")).performTextInput("上传资源甲")
        compose.onNode(hasSetTextAction() and hasText("请粘贴文件直链 URL")).performTextInput("https://example.org/a.zip")
        compose.onNodeWithText("提交").performClick()
        // Leaving the upload route marks a successful submit.
        compose.waitUntil(10_000) { nav.currentDestination?.route != "resource_upload" }
        val mine = runBlocking { Repo.api.myResources() }.items.single()
        // No price was set, so the resource must be free and carry the typed URL.
        assertEquals(false to "https://example.org/a.zip", mine.isPaid to mine.downloadUrl)
        compose.runOnUiThread { nav.navigate("resource_mine") }
        compose.waitUntilAtLeastOneExists(hasText("上传资源甲"), 10_000)
    }

    @Test fun searchFindsResourceAndOpensDetail() {
        othersResource("搜索资源乙")
        open("resource_search")
        compose.waitUntilAtLeastOneExists(hasText("输入关键词开始搜索"), 10_000)
        compose.onNode(hasSetTextAction()).performTextInput("资源乙")
        compose.onNodeWithText("搜索").performClick()
        // A partial keyword matches exactly one resource, and tapping it opens the detail route.
        compose.waitUntilAtLeastOneExists(hasText("找到 1 个资源"), 10_000)
        compose.onNodeWithText("搜索资源乙").performClick()
        compose.waitUntil(10_000) { nav.currentDestination?.route == "resource_detail/{id}" }
    }
}

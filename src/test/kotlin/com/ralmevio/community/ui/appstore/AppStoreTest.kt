/*
 * Drives the app store screens (tabs, detail, upload, own apps, search) inside the app's NavHost
 * against the StubServer. Results are checked through the same API the screens use. Each test logs
 * in a fresh user, seeds apps with approvedApp, and opens a route through openRoute. The returned
 * NavController is kept in nav for route assertions. Detail pages are opened with the main clock
 * paused.
 */
package com.ralmevio.community.ui.appstore

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavController
import android.app.Activity
import android.content.ContextWrapper
import android.net.Uri
import com.ralmevio.community.data.Repo
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** 应用商店（appstore / app_detail / app_upload / app_mine / app_search），对进程内桩服务。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AppStoreTest {
    @get:Rule val compose = AppComposeRule()
    /**
     * Set by open; a test must call open before reading nav.
     */
    private lateinit var nav: NavController

    private fun open(route: String) { nav = compose.openRoute(route) }

    /** 详情加载中的 LoadingBox（QfLoadingView）是无限动画，不会空闲：加载期间手动推进时钟，出现 label 后恢复自动推进 */
    private fun openDetail(id: Int, label: String) {
        compose.mainClock.autoAdvance = false
        open("app_detail/$id")
        // With autoAdvance off, waitUntil does not move time, so each poll advances one frame.
        // autoAdvance is then restored; otherwise later waits would not move the clock.
        compose.waitUntil(10_000) { compose.mainClock.advanceTimeByFrame(); compose.onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty() }
        compose.mainClock.autoAdvance = true
    }

    private fun login(p: String) = TestBackend.loginNewUser(p)

    @Test fun tabFiltersByCategoryAndOpensSearchAndDetail() {
        login("store")
        // Seeds one app in each of two categories, so the category filter has something to hide.
        approvedApp("工具甲", "工具"); val game = approvedApp("游戏乙", "游戏")
        open("appstore")
        compose.waitUntilAtLeastOneExists(hasText("游戏乙"), 10_000)
        compose.onNodeWithText("工具甲").assertExists()
        // Several nodes may carry this text; the first one is clicked as the category tab.
        compose.onAllNodesWithText("游戏").onFirst().performClick()
        // Waiting for the tool app to vanish confirms the filter has applied before the game app
        // is looked up.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("工具甲").fetchSemanticsNodes().isEmpty() }
        compose.waitUntilAtLeastOneExists(hasText("游戏乙"), 30_000)
        compose.onNodeWithText("游戏乙").performClick()
        compose.waitUntil(10_000) { nav.currentBackStackEntry?.destination?.route == "app_detail/{id}" }
        // Route arguments come back as strings, so the id is compared as text.
        assertEquals(game.id.toString(), nav.currentBackStackEntry?.arguments?.getString("id"))
        // NavController must be used on the UI thread.
        compose.runOnUiThread { nav.popBackStack() }
        compose.waitUntilAtLeastOneExists(hasText("搜索应用"), 10_000)
        compose.onNodeWithText("搜索应用").performClick()
        compose.waitUntil(10_000) { nav.currentBackStackEntry?.destination?.route == "app_search" }
    }

    @Test fun detailDownloadsAndCommentsOnServer() {
        login("detail")
        val a = approvedApp("下载应用")
        openDetail(a.id, "下载安装 1.0")
        compose.onNodeWithText("下载安装 1.0").performClick()
        // Polls the server until the download count is 1, which shows the click reported the
        // download.
        compose.waitUntil(10_000) { runBlocking { Repo.api.appDetail(a.id).downloadCount } == 1 }
        var started: Intent? = null
        // startedIntent drains the queue, so the match is captured into started inside the
        // condition.
        compose.waitUntil(10_000) { startedIntent(Intent.ACTION_VIEW)?.also { started = it } != null }
        assertEquals("https://example.org/下载应用.apk", started!!.dataString)
        // 评分 + 评论发到服务器，列表刷新后显示
        val list = compose.onAllNodes(hasScrollToNodeAction()).onFirst()
        list.performScrollToNode(hasSetTextAction() and hasText("写下你的评论..."))
        compose.onNode(hasSetTextAction() and hasText("写下你的评论...")).performTextInput("很好用")
        compose.onNodeWithText("提交").performScrollTo().performClick()
        compose.waitUntil(10_000) { runBlocking { Repo.api.appComments(a.id) }.isNotEmpty() }
        // 服务器收到后页面才重新拉取评论：重试滚动，直到列表里出现这条评论
        compose.waitUntil(15_000) { runCatching { list.performScrollToNode(hasText("很好用") and !hasSetTextAction()) }.isSuccess }
        val c = runBlocking { Repo.api.appComments(a.id) }.single()
        // The test never touches the rating control, so 5 is the rating the screen sends
        // unchanged.
        assertEquals("很好用" to 5, c.content to c.rating)
    }

    @Test fun appNeedingPermissionIsSubscribedNotDownloaded() {
        login("perm")
        val a = approvedApp("内测应用", needPermission = true)
        openDetail(a.id, "订阅应用")
        compose.onNodeWithText("订阅应用").performClick()
        compose.waitUntilAtLeastOneExists(hasText("已订阅，等待管理员开通权限"), 10_000)
        // Checked both through the API and through the raw server row: neither counted a download.
        assertEquals(0, runBlocking { Repo.api.appDetail(a.id).downloadCount })
        assertTrue(TestBackend.server.row("apps", a.id)["download_count"] == 0)
    }

    @Test fun publishAppWithExternalLinkAndDirectUploadNeedsVip() {
        login("pub")
        open("app_upload")
        // Waiting for this hint shows the form has rendered, with direct upload still locked for
        // this non-VIP user.
        compose.waitUntilAtLeastOneExists(hasText("（需大会员）"), 10_000)
        compose.onNode(hasSetTextAction() and hasText("应用名称 *")).performScrollTo().performTextInput("新应用")
        compose.onNode(hasSetTextAction() and hasText("外链下载地址 *")).performScrollTo().performTextInput("https://example.org/new.apk")
        compose.onNodeWithText("提交审核").performScrollTo().performClick()
        compose.waitUntilAtLeastOneExists(hasText("已提交审核", substring = true), 10_000)
        compose.mainClock.advanceTimeBy(5_000)   // 提示条收起后页面才返回
        compose.waitUntil(10_000) { nav.currentDestination?.route != "app_upload" }
        val mine = runBlocking { Repo.api.myApps() }.single()
        // Only the external link was filled in, so the single own app should be pending and carry
        // that link.
        assertEquals("pending" to "https://example.org/new.apk", mine.status to mine.extLink)
    }

    @Test fun myAppsListsOwnUploads() {
        login("mine")
        approvedApp("我的应用一")
        open("app_mine")
        compose.waitUntilAtLeastOneExists(hasText("我的应用一"), 10_000)
    }

    @Test fun searchFindsAppByName() {
        login("search")
        approvedApp("查找目标")
        open("app_search")
        compose.onNode(hasSetTextAction()).performTextInput("查找")
        compose.onNodeWithText("搜索").performClick()
        compose.waitUntilAtLeastOneExists(hasText("查找目标"), 10_000)
    }

    @Test fun directApkUploadForVip() {
        val u = login("vipdev")
        // Sets the VIP expiry one day ahead in UTC on the server's user record.
        TestBackend.server.userByName(u)!!.vipUntil = LocalDateTime.now(ZoneOffset.UTC).plusDays(1)
        open("app_upload")
        // 服务器确认是大会员后，「直传服务器」才可选
        compose.waitUntil(10_000) { compose.onAllNodesWithText("（需大会员）").fetchSemanticsNodes().isEmpty() }
        // Takes the second selectable node as the direct-upload option.
        compose.onAllNodes(isSelectable())[1].performScrollTo().performClick()
        compose.onNodeWithText("选择 APK 文件").performScrollTo().performClick()
        var act = nav.context
        // Unwraps ContextWrapper layers until the hosting Activity is reached. The picker request
        // and its ContentResolver live on that Activity.
        while (act !is Activity) act = (act as ContextWrapper).baseContext
        val apk = Uri.parse("content://test.files/demo.apk")
        // 2048 bytes holding 0, 1, 2 and so on, wrapped to Byte; the server-side apkSize is later
        // expected to equal 2048.
        shadowOf(act.contentResolver).registerInputStream(apk, java.io.ByteArrayInputStream(ByteArray(2048) { it.toByte() }))
        val req = shadowOf(act).nextStartedActivityForResult
        // Answers the file picker's pending request with the registered Uri, as the system picker
        // would.
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(apk))
        compose.waitUntilAtLeastOneExists(hasText("上传完成"), 10_000)
        compose.onNode(hasSetTextAction() and hasText("应用名称 *")).performScrollTo().performTextInput("直传应用")
        compose.onNodeWithText("提交审核").performScrollTo().performClick()
        compose.waitUntilAtLeastOneExists(hasText("已提交审核", substring = true), 10_000)
        compose.mainClock.advanceTimeBy(5_000)   // 提示条收起后页面才返回
        compose.waitUntil(10_000) { nav.currentDestination?.route != "app_upload" }
        val mine = runBlocking { Repo.api.myApps() }.single()
        assertEquals("direct" to 2048L, mine.uploadType to mine.apkSize)
        assertTrue(mine.apkUrl.isNotBlank())
    }
}

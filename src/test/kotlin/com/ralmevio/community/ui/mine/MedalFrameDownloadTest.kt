/*
 * Drives the app through its routes against the in-process stub backend to check the medal shop,
 * medal wearing, the honor title, avatar frames and the download manager. Each UI test logs in a
 * fresh user with TestBackend, sets balances or purchases directly on the server or through the
 * API, clicks through the screen, then reads the result back from the server's user record. The
 * download tests use a local HttpServer built for each test instance, so every test gets its own
 * server, gate and counter. It serves a slow file that stalls halfway until a latch is released, a
 * path that fails on its first hit, and a catch-all that answers at once. The @After hook opens
 * the latch and then stops the server, so no handler stays blocked on the gate.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.isEnabled
import androidx.test.core.app.ApplicationProvider
import com.ralmevio.community.data.DownloadCore
import com.ralmevio.community.data.MedalBuyIn
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.VipBuyIn
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.waitText
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import com.ralmevio.community.testing.SNACKBAR_WAIT_MS
import com.ralmevio.stub.MEDALS
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** 勋章商店 / 我的勋章 / 个性装扮（头像框）/ 下载管理：经 App 的路由打开，对桩服务操作 */
@RunWith(RobolectricTestRunner::class)
class MedalFrameDownloadTest {
    @get:Rule val compose = AppComposeRule()

    /**
     * Reads the user back from the stub server by name; the !! makes an unknown name fail the test
     * at once rather than later with a null.
     */
    private fun user(name: String) = TestBackend.server.userByName(name)!!

    @Test fun medalShopBuysWithCoinsOnly() {
        val name = TestBackend.loginNewUser("shop")
        // Credits 20 coins. After buying the early medal, the balance is asserted to be 0 cents,
        // and credits count 100 cents per coin (50 coins show as 5000 cents in the swap test). So
        // this medal must cost exactly the 20 coins credited here.
        TestBackend.server.creditCoins(name, 20)
        compose.openRoute("medal_shop")
        compose.waitText("社区之星")
        compose.onNodeWithText("社区之星").performClick()
        compose.waitText("金币不足")   // 20 金币买不起 150 的勋章
        compose.onNodeWithText("关闭").performClick()
        compose.onNodeWithText("早期居民").performClick()
        // Several nodes carry this text, and the last one in the semantics tree is the one
        // clicked.
        compose.onAllNodes(hasText("兑换")).onLast().performClick()
        // Polls the server record, not the UI, for up to 10 s until the bought medal id appears.
        compose.waitUntil(10_000) { "early" in user(name).medals }
        assertEquals(0, user(name).coinCents)
    }

    @Test fun medalWearWearsUpToFourAndTakesOff() {
        val name = TestBackend.loginNewUser("wear")
        // MEDALS entries are used as (id, display text, price). The credit is the sum of all
        // prices, so the API can buy every medal before the screen opens. The test indexes
        // MEDALS[4], so MEDALS needs at least five entries.
        TestBackend.server.creditCoins(name, MEDALS.sumOf { it.third })
        runBlocking { MEDALS.forEach { Repo.api.medalBuy(MedalBuyIn(it.first)) } }
        compose.openRoute("medal_wear")
        // Each of the first four medals is clicked only once its row is enabled. The loop then
        // waits until the wearing list has i + 1 entries, so no click overlaps an unfinished
        // request. For example, the third click (i = 2) must leave three worn medals.
        MEDALS.take(4).forEachIndexed { i, m ->
            compose.waitUntil(10_000) { compose.onAllNodes(hasText(m.second) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(m.second).performScrollTo().performClick()
            compose.waitUntil(10_000) { user(name).wearing.size == i + 1 }
        }
        // A fifth medal is clicked while four are worn. The limit message must show, and the
        // wearing list must stay unchanged and in click order.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(MEDALS[4].second) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(MEDALS[4].second).performScrollTo().performClick()
        compose.waitText("最多佩戴 4 个勋章")
        assertEquals(MEDALS.take(4).map { it.first }, user(name).wearing)
        // Clicking a worn medal again takes it off: the count drops from 4 to 3 and the first
        // medal's id is gone from the list.
        compose.onNodeWithText(MEDALS[0].second).performScrollTo().performClick()
        compose.waitUntil(10_000) { user(name).wearing.size == 3 }
        assertFalse(MEDALS[0].first in user(name).wearing)
    }

    @Test fun honorTitleNeedsVipThenGoesToReview() {
        val name = TestBackend.loginNewUser("honor")
        // A fresh user is not VIP, so the screen shows the restricted notice. The returned
        // NavController is kept so the screen can be reloaded later.
        val nav = compose.openRoute("medal_wear")
        compose.waitText("仅 VIP / 班长 / 版主可用")
        // 30 coins pay for the month card. The VIP test in VipWalletTest ends at 0 cents after the
        // same credit and purchase.
        TestBackend.server.creditCoins(name, 30)
        runBlocking { Repo.api.buyVip(VipBuyIn("month")) }
        // Popping and navigating again on the UI thread rebuilds the screen, so it loads the
        // user's new VIP state and shows the apply button.
        compose.runOnUiThread { nav.popBackStack(); nav.navigate("medal_wear") }
        compose.waitText("申请")
        compose.onNodeWithText("申请").performClick()
        // The typed title is padded with spaces. Both the on-screen text and the stored honor are
        // expected without them.
        compose.onNode(hasSetTextAction()).performTextInput(" 大佬 ")
        compose.onNodeWithText("保存").performClick()
        compose.waitText("审核中")
        compose.onNodeWithText("大佬").assertExists()
        // The honors table is keyed by user id. Its row holds the trimmed title with a pending
        // status.
        assertEquals(mapOf("honor" to "大佬", "status" to "pending"), TestBackend.server.table("honors")[user(name).id])
    }

    @Test fun frameBuyNeedsCoinsThenWearsAndTakesOff() {
        val name = TestBackend.loginNewUser("frame")
        compose.openRoute("personalize")
        // With a zero balance, the 10-coin frame is refused and the user owns no frames.
        compose.waitText("10 金币")
        compose.onNodeWithText("10 金币").performClick()
        compose.waitText("金币不足")
        assertTrue(user(name).frames.isEmpty())
        TestBackend.server.creditCoins(name, 10)
        // After the credit, the test waits up to the snackbar timeout for the price button to be
        // present again before clicking it.
        compose.waitText("10 金币", timeoutMs = SNACKBAR_WAIT_MS)
        compose.onNodeWithText("10 金币").performClick()
        // Buying also puts the frame on, so frame 1 must be both owned and current; 0 stands for
        // no frame.
        compose.waitUntil(10_000) { 1 in user(name).frames && user(name).frame == 1 }
        compose.waitText("已佩戴", timeoutMs = SNACKBAR_WAIT_MS)
        compose.onNodeWithText("已佩戴").performClick()        // 再点已佩戴的框 = 摘下
        compose.waitUntil(10_000) { user(name).frame == 0 }
        // Once the frame is off, its button reads 佩戴 again, and clicking it puts frame 1 back on.
        compose.waitText("佩戴", timeoutMs = SNACKBAR_WAIT_MS)
        compose.onNodeWithText("佩戴").performClick()
        compose.waitUntil(10_000) { user(name).frame == 1 }
    }

    // ── 下载管理：本地文件服务（慢速文件在闸门前只发一半；flaky 首次 500） ──
    private val bytes = ByteArray(200_000) { (it % 251).toByte() }
    /**
     * Holds the first response of /slow.apk right after its first 100,000 bytes. The download test
     * releases it after pausing, and stopHttp releases it in any case. The handler waits at most
     * 30 s.
     */
    private val gate = CountDownLatch(1)
    /**
     * Counts requests to /flaky.txt. Only the first one sees 0 through the post-increment and gets
     * a 500.
     */
    private var flakyHits = 0
    /**
     * Binds to a free loopback port (port 0) with the default backlog. The cached thread pool
     * means a request parked on the gate does not hold up other requests.
     */
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/slow.apk") { ex ->
            val from = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
            // A nonzero start offset turns the reply into a 206 partial response. For example,
            // Range bytes=100000- gives Content-Range bytes 100000-199999/200000 and a declared
            // length of 100,000.
            if (from > 0) ex.responseHeaders.add("Content-Range", "bytes $from-${bytes.size - 1}/${bytes.size}")
            ex.sendResponseHeaders(if (from > 0) 206 else 200, (bytes.size - from).toLong())
            ex.responseBody.use { out ->
                if (from == 0) { out.write(bytes, 0, 100_000); out.flush(); gate.await(30, TimeUnit.SECONDS) }
                // After the gate opens, a fresh request carries on writing from byte 100,000. A
                // ranged request past that point starts at its own offset instead.
                val rest = maxOf(from, 100_000)
                out.write(bytes, rest, bytes.size - rest)
            }
        }
        createContext("/") { ex ->
            if (ex.requestURI.path == "/flaky.txt" && flakyHits++ == 0) { ex.sendResponseHeaders(500, -1); ex.close(); return@createContext }
            // Every other path, /flaky.txt after its first hit included, gets 200 with ten zero
            // bytes.
            ex.sendResponseHeaders(200, 10); ex.responseBody.use { it.write(ByteArray(10)) }
        }
        start()
    }
    /**
     * Built from the port the server actually bound.
     */
    private val base = "http://127.0.0.1:${http.address.port}"
    /**
     * A getter, so the application context is fetched at each use rather than when the test
     * instance is constructed.
     */
    private val ctx get() = ApplicationProvider.getApplicationContext<Context>()
    /** 打开下载页（清掉之前的任务）；返回 App 已发出的 startActivity 读取器 */
    private fun openDownloads(): () -> List<Intent> {
        // Clears all download tasks first, so the counts and lists checked later hold only this
        // test's tasks.
        DownloadCore.clearAll(ctx)
        TestBackend.loginNewUser("dl")
        compose.openRoute("downloads")
        val app = shadowOf(ctx as android.app.Application)
        // Drains the shadow application's queue of started activities until it returns null. Each
        // call therefore yields only the intents started since the previous call.
        val started = { generateSequence { app.nextStartedActivity }.toList() }
        // Discards intents already started while the screen was opening.
        started()
        return started
    }

    /**
     * The gate is released first so a handler still waiting can finish; then the server stops with
     * no delay.
     */
    @After fun stopHttp() { gate.countDown(); http.stop(0) }

    @Test fun downloadPausesResumesOpensAndDeletesFile() {
        val started = openDownloads()
        val id = DownloadCore.start(ctx, "$base/slow.apk", "slow.apk", "慢速安装包", "apk")
        // Waits until the partial file holds at least the first 100,000 bytes. At that point the
        // slow handler is parked on the gate.
        compose.waitUntil(10_000) { DownloadCore.find(id)?.filePath.orEmpty().let { it.isNotEmpty() && File(it).length() >= 100_000 } }
        compose.waitText("慢速安装包")
        compose.onNodeWithContentDescription("暂停").performClick()
        gate.countDown()                      // 旧连接此后送来的数据不应把暂停变成失败
        // Real time is allowed for the old connection's late data to arrive before checking that
        // the task is still paused.
        Thread.sleep(500)
        assertEquals("paused", DownloadCore.find(id)!!.status)
        compose.onNodeWithContentDescription("继续").performClick()
        compose.waitUntil(10_000) { DownloadCore.find(id)?.status == "done" }
        val file = File(DownloadCore.find(id)!!.filePath)
        // Comparing all 200,000 bytes checks that the resumed range request was appended at the
        // right offset.
        assertArrayEquals(bytes, file.readBytes())

        // Finished tasks are listed under a tab that shows their count.
        compose.onNodeWithText("已完成 1").performClick()
        compose.onNodeWithText("打开").performClick()
        // The 打开 click must start exactly one activity: a view intent typed as an Android package.
        val open = started().single()
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", open.action to open.type)

        compose.onNodeWithContentDescription("删除").performClick()
        // Deleting only the file keeps the record, now marked deleted, and removes the file from
        // disk.
        compose.onNodeWithText("只删文件").performClick()
        compose.waitUntil(5_000) { DownloadCore.find(id)?.status == "deleted" }
        assertFalse(file.exists())
    }

    @Test fun downloadRetriesDeletesRecordAndClearsAll() {
        openDownloads()
        val id = DownloadCore.start(ctx, "$base/flaky.txt", "flaky.txt", "偶发失败")
        // The first request to /flaky.txt gets a 500, so the task ends in error. The failed task
        // is shown under the same finished tab with its HTTP code.
        compose.waitUntil(10_000) { DownloadCore.find(id)?.status == "error" }
        compose.onNodeWithText("已完成 1").performClick()
        compose.waitText("失败：HTTP 500")
        // The retry is the second hit on /flaky.txt, so it gets the 200 reply and the task
        // completes.
        compose.onNodeWithContentDescription("重试").performClick()
        compose.waitUntil(10_000) { DownloadCore.find(id)?.status == "done" }
        val file = File(DownloadCore.find(id)!!.filePath)
        compose.waitText("偶发失败")
        compose.onNodeWithContentDescription("删除").performClick()
        // Deleting only the record drops the task from DownloadCore but leaves the downloaded file
        // on disk.
        compose.onNodeWithText("只删记录").performClick()
        compose.waitUntil(5_000) { DownloadCore.find(id) == null }
        assertTrue(file.exists())

        // other.txt falls through to the catch-all handler and finishes quickly. 清空 must then
        // empty the whole task list and show the empty state.
        val other = DownloadCore.start(ctx, "$base/other.txt", "other.txt", "另一个")
        compose.waitUntil(10_000) { DownloadCore.find(other)?.status == "done" }
        compose.onNodeWithText("清空").performClick()
        compose.waitUntil(5_000) { DownloadCore.tasks.value.isEmpty() }
        compose.waitText("暂无已完成文件")
    }

    // 高窗口：云析声明对话框较长，默认小窗口里放不下「继续」
    @Config(qualifiers = "w411dp-h1400dp")
    @Test fun saveFolderChangesAndYunXAsksFirst() {
        // openDownloads has already drained earlier intents, so started() returns only what this
        // test triggers.
        val started = openDownloads()
        compose.onNodeWithText("更改").performClick()
        val label = "系统下载目录 /Download/小德社区"
        compose.onNodeWithText(label).performClick()
        // The picker dialog titled 保存路径 is gone once the choice is applied. The chosen label must
        // then show on screen and come back from DownloadCore.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("保存路径")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText(label).assertExists()
        assertEquals(label, DownloadCore.currentPathLabel(ctx))

        // Opens a notice dialog that has to be agreed to before the external page is launched.
        compose.onNodeWithText("云析 YunX").performClick()
        compose.onNodeWithText("继续").performClick()          // 未勾选：不跳转
        compose.waitForIdle()
        assertEquals(emptyList<Intent>(), started())
        compose.onNodeWithText("我已阅读并同意上述声明").performClick()
        compose.onNodeWithText("继续").performClick()
        compose.waitForIdle()
        // After agreeing, exactly one intent is started and it points at the project page. The
        // agreement must also be saved as agreed in a private preferences file.
        assertEquals(listOf("https://github.com/ExampleDev/YunX"), started().map { it.dataString })
        assertTrue(ctx.getSharedPreferences("ralmevio_yunx", Context.MODE_PRIVATE).getBoolean("agreed", false))
    }
}

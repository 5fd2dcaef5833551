/*
 * Serves fixed byte bodies from a local HTTP server and drives DownloadCore through it, polling
 * each task until it leaves "running". The tests check file contents, HTTP error reporting and
 * renaming when a file name is already taken.
 */
package com.ralmevio.community.data

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress

/** 应用内下载：完整下载落盘；服务器报错时任务记为 error 并带上原因 */
@RunWith(RobolectricTestRunner::class)
class DownloadCoreTest {
    /**
     * The values repeat every 251 bytes, so a shifted or truncated file would not match.
     */
    private val bytes = ByteArray(150_000) { (it % 251).toByte() }
    /**
     * Port 0 lets the system pick a free port, which base reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/f.apk") { ex -> ex.sendResponseHeaders(200, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) } }
        createContext("/other") { ex -> ex.sendResponseHeaders(200, 90_000); ex.responseBody.use { it.write(ByteArray(90_000) { 7 }) } }
        // Length -1 sends a 404 with no body.
        createContext("/gone") { ex -> ex.sendResponseHeaders(404, -1); ex.close() }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After fun stop() = server.stop(0)

    /**
     * Polls up to 200 times at 50 ms, about 10 s, and fails if the task is still running after
     * that.
     */
    private fun await(id: String): DlTask {
        repeat(200) { DownloadCore.find(id)?.takeIf { it.status != "running" }?.let { return it }; Thread.sleep(50) }
        error("download $id still running")
    }

    @Test fun downloadsFileAndReportsHttpErrors() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val ok = await(DownloadCore.start(ctx, "$base/f.apk", "f.apk", "F", kind = "apk"))
        assertEquals("done", ok.status)
        assertArrayEquals(bytes, File(ok.filePath).readBytes())

        val bad = await(DownloadCore.start(ctx, "$base/gone", "g.bin", "G"))
        // Comparing status and error as one pair shows both values when the assertion fails.
        assertEquals("error" to "HTTP 404", bad.status to bad.error)
    }

    /** 同名文件已在时新下载改名落盘；已完成的任务再下载一次仍算完成，不去改写那个同名旧文件。 */
    @Test fun downloadingADoneTaskAgainLeavesTheSameNamedFileAlone() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val first = await(DownloadCore.start(ctx, "$base/f.apk", "k.bin", "K"))
        val second = await(DownloadCore.start(ctx, "$base/other", "k.bin", "K2"))
        // The second download asks for the same name k.bin, so it is stored as k_1.bin.
        assertEquals("k_1.bin", File(second.filePath).name)
        // A third start for the same URL and name must still end as done.
        assertEquals("done", await(DownloadCore.start(ctx, "$base/other", "k.bin", "K2")).status)
        // The first file still holds its original bytes, so neither later download overwrote it.
        assertArrayEquals(bytes, File(first.filePath).readBytes())
    }
}

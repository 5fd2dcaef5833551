/*
 * Loads images from an in-memory LRU cache first, then from a file under cacheDir/img, then from
 * the network, and stores text bodies under cacheDir/api. Files in both directories are named by
 * the MD5 hex of their key, so any URL or key becomes a fixed-length file name. image,
 * imageBlocking and imageLocal share the same memory cache and image files, keyed by the absolute
 * URL from ApiClient.absUrl, so a bitmap fetched by one is found by the others. Downloaded images
 * are saved again as JPEG at quality 90.
 */
package com.ralmevio.community.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import com.ralmevio.community.data.ApiClient

import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.security.MessageDigest

// 本地缓存 — 内存(LruCache) + 磁盘(文件) 双层 + 图片磁盘持久化
object Cache {
    // Decoded images are held up to an eighth of the heap, counted in KiB; the least recently used
    // go first and are read back from disk when needed again.
    private val mem = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
        // Sizes are counted in KiB to match the capacity, and the integer division counts a bitmap
        // under 1 KiB as 0.
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount / 1024
    }
    private fun key(url: String): String {
        val md = MessageDigest.getInstance("MD5")
        // Each digest byte becomes two lowercase hex characters, which gives a 32-character name.
        return md.digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
    }
    private fun imgFile(ctx: Context, url: String): File {
        val d = File(ctx.cacheDir, "img"); if (!d.exists()) d.mkdirs()
        return File(d, key(url))
    }

    // 异步加载(已缓存则立刻回调) — url 内部补全为完整 URL
    fun image(ctx: Context, url: String, cb: (Bitmap?) -> Unit) {
        if (url.isBlank()) { cb(null); return }
        val full = ApiClient.absUrl(url)
        // A memory hit calls back at once on the caller's thread. Disk and network results are
        // posted to the main looper instead.
        mem[full]?.let { cb(it); return }
        Thread {
            val f = imgFile(ctx, full)
            if (f.exists()) {
                val b = BitmapFactory.decodeFile(f.absolutePath)
                // A file that fails to decode falls through to a download, and a successful
                // download writes over it.
                if (b != null) { mem.put(full, b); Handler(Looper.getMainLooper()).post { cb(b) }; return@Thread }
            }
            try {
                val conn = URL(full).openStream()
                val b = conn.use { BitmapFactory.decodeStream(it) }
                if (b != null) { mem.put(full, b); try { f.outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 90, it) } } catch (e: Exception) { } }
                // A stream that decodes to null still reaches the callback, as null.
                Handler(Looper.getMainLooper()).post { cb(b) }
            } catch (e: Exception) { Handler(Looper.getMainLooper()).post { cb(null) } }
        }.start()
    }

    // 同步加载(已缓存秒出,首次下载) — 调自己线程
    fun imageBlocking(ctx: Context, url: String): Bitmap? {
        // Disk and network work run on the calling thread. Android refuses network access on the
        // main thread, so call this from a background thread.
        if (url.isBlank()) return null
        val full = ApiClient.absUrl(url)
        mem[full]?.let { return it }
        val f = imgFile(ctx, full)
        if (f.exists()) {
            val b = BitmapFactory.decodeFile(f.absolutePath)
            if (b != null) { mem.put(full, b); return b }
        }
        return try {
            val b = URL(full).openStream().use { BitmapFactory.decodeStream(it) }
            if (b != null) { mem.put(full, b); try { f.outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 90, it) } } catch (e: Exception) {} }
            b
        } catch (e: Exception) { null }
    }

    // 只读缓存：不联网，命中内存/磁盘立刻返回，没有就返回 null（用于秒开首次显示）。url 为原始相对路径，内部补全。
    fun imageLocal(ctx: Context, url: String): Bitmap? {
        if (url.isBlank()) return null
        val full = ApiClient.absUrl(url)
        mem[full]?.let { return it }
        return try {
            val f = imgFile(ctx, full)
            // Never touches the network. A decoded file is also placed in the memory cache.
            if (f.exists()) { val b = BitmapFactory.decodeFile(f.absolutePath); if (b != null) mem.put(full, b); b } else null
        } catch (e: Exception) { null }
    }

    // 通用 API JSON 缓存
    private fun textFile(ctx: Context, keyName: String): File {
        val d = File(ctx.cacheDir, "api"); if (!d.exists()) d.mkdirs()
        return File(d, key(keyName))
    }
    fun putApi(ctx: Context, keyName: String, body: String) {
        // Write failures are ignored, so a failed write is only noticed when a later read misses.
        try { textFile(ctx, keyName).writeText(body) } catch (e: Exception) { }
    }
    fun getApi(ctx: Context, keyName: String): String? {
        val f = textFile(ctx, keyName)
        return try { if (f.exists()) f.readText() else null } catch (e: Exception) { null }
    }

    // 带新鲜度的缓存读取：只有文件"新鲜"（修改时间 < maxAgeMs）才返回，否则返回 null（让调用方走网络）。
    fun getApiFresh(ctx: Context, keyName: String, maxAgeMs: Long): String? {
        val f = textFile(ctx, keyName)
        return try {
            // With maxAgeMs = 60000, a file changed 30 s ago is returned and one changed 90 s ago
            // gives null. A maxAgeMs of 0 or less always gives null.
            if (f.exists() && System.currentTimeMillis() - f.lastModified() < maxAgeMs) f.readText() else null
        } catch (e: Exception) { null }
    }

    // 清除图片缓存 (图片磁盘 + 内存图)
    fun clearAll(ctx: Context) {
        mem.evictAll()
        // Only the image tier is cleared, and the api directory stays. imgFile creates the img
        // directory again on next use.
        try { File(ctx.cacheDir, "img").deleteRecursively() } catch (e: Exception) { }
    }
}

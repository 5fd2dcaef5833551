/*
 * Streams a file as an OkHttp request body while reporting upload progress. contentLength reports
 * the file size up front, and writeTo copies the file into the sink, calling onProgress on the
 * writing thread. OkHttp may call writeTo again on a retry, so progress can restart from zero.
 */
package com.ralmevio.community.ui.common

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

/**
 * 带上传进度的流式 RequestBody：把文件按 256KB 分块写入底层 sink，已发字节比例（**0~1**）
 * 在整百分比变化时回调，写完后再回调 1。空文件不写入也不回调。
 */
class ProgressRequestBody(
    private val file: File,
    private val contentType: MediaType?,
    private val onProgress: (Float) -> Unit,
) : RequestBody() {
    override fun contentType(): MediaType? = contentType
    override fun contentLength(): Long = file.length()
    override fun writeTo(sink: BufferedSink) {
        val len = file.length()
        // Returning early on zero length also avoids dividing by len below.
        if (len <= 0) return
        var written = 0L
        file.inputStream().use { input ->
            val buf = ByteArray(256 * 1024)
            var n: Int
            var lastPct = -1
            while (input.read(buf).also { n = it } != -1) {
                sink.write(buf, 0, n)
                written += n
                // For a 1,000,000-byte file, the first 262,144-byte chunk gives pct 26 and reports
                // about 0.262.
                val pct = (written * 100L / len).toInt()
                // 整百分比变化才回调，避免高频回调
                if (pct != lastPct) {
                    lastPct = pct
                    onProgress(written.toFloat() / len)
                }
            }
        }
        sink.flush()
        // This call fires even when the last chunk already reported 1.0, so listeners can see 1
        // twice.
        onProgress(1f)
    }
}

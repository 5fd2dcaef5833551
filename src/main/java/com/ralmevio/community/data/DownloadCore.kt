/*
 * Downloads files over HTTP into a configurable folder, resuming a partial file with a Range
 * request and publishing every task's state through one StateFlow list. start records a running
 * task, launches runDownload on an IO scope and keeps the Job in jobs so that pause, remove and
 * clearAll can cancel it. runDownload streams the body into the file, pushes throttled progress
 * into the task list and a notification, and ends with done, error or paused. The save folder
 * comes from a saved SharedPreferences path, or else from a default chosen by Android version.
 */
package com.ralmevio.community.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.ralmevio.community.ui.common.QfToast
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 应用内下载：Range 续传 + 进度/速率 + 通知 + 可配置下载路径。
 */
object DownloadCore {
    private const val CH_ID = "xd_download"
    private const val CH_NAME = "下载"
    /**
     * Offset added to the task id's hashCode to form the notification id; the progress
     * notification, the finished notification and the cancel in remove all use this same sum.
     */
    private const val NOTI_BASE = 9000
    private const val SP_NAME = "dl_prefs"
    private const val SP_PATH = "download_path"

    /**
     * New task ids are inserted at index 0 by put, so the list runs newest first.
     */
    private val _tasks = MutableStateFlow<List<DlTask>>(emptyList())
    val tasks: StateFlow<List<DlTask>> = _tasks.asStateFlow()
    private val jobs = mutableMapOf<String, Job>()
    /**
     * SupervisorJob lets one download fail without cancelling the other running downloads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .followRedirects(true).followSslRedirects(true)
            .build()
    }

    // ---------- 下载路径（可配置）----------
    /** 任务 id = url hash。 */
    fun taskId(url: String): String = Integer.toHexString(url.hashCode())

    /** 可选的下载目录列表（label, dir）。 */
    fun pathOptions(ctx: Context): List<Pair<String, File>> = listOf(
        "应用内部存储（默认）" to File(ctx.getExternalFilesDir(null) ?: ctx.filesDir, "downloads"),
        "系统下载目录 /Download/小德社区" to File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "小德社区"),
        "手机存储根目录 /小德社区下载" to File("/sdcard/小德社区下载")
    )

    /** 当前保存目录：SP 自定义优先；默认 Android10+ 应用内部，老系统外部公共目录。 */
    fun downloadDir(ctx: Context): File {
        // A saved path wins. The Q+ default is the app-specific downloads folder, and older
        // releases use the public Download/小德社区 folder. A failed mkdirs is ignored and the folder
        // is returned anyway.
        val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val dir = sp.getString(SP_PATH, null)?.let { File(it) }
            ?: if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) File(ctx.getExternalFilesDir(null) ?: ctx.filesDir, "downloads")
               else File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "小德社区")
        if (!dir.exists()) runCatching { dir.mkdirs() }
        return dir
    }

    /** 设置自定义目录；返回是否可用。 */
    fun setDownloadDir(ctx: Context, dir: File): Boolean {
        // The path is saved only when the folder exists or can be made and is writable; any
        // exception, such as a denied permission, returns false and leaves the saved path
        // unchanged.
        return try {
            if (!dir.exists()) dir.mkdirs()
            if (!dir.canWrite()) return false
            ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(SP_PATH, dir.absolutePath).apply()
            true
        } catch (_: Exception) { false }
    }

    fun resetDownloadDir(ctx: Context) {
        // Removing the key makes downloadDir fall back to its version-based default.
        ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove(SP_PATH).apply()
    }

    fun currentPathLabel(ctx: Context): String {
        val d = downloadDir(ctx)
        // A custom folder that matches none of the listed options is shown as its raw absolute
        // path.
        return pathOptions(ctx).firstOrNull { it.second.absolutePath == d.absolutePath }?.first ?: d.absolutePath
    }

    // ---------- 任务 ----------
    fun find(taskId: String): DlTask? = _tasks.value.firstOrNull { it.id == taskId }

    /**
     * Replaces a record in place, keeping its position, or prepends a new one. It always assigns a
     * fresh list so collectors see the change.
     */
    private fun put(t: DlTask) {
        _tasks.update { list ->
            val cur = list.toMutableList()
            val i = cur.indexOfFirst { it.id == t.id }
            if (i >= 0) cur[i] = t else cur.add(0, t)
            cur
        }
    }

    fun start(ctx: Context, url: String, fileName: String, title: String, kind: String = "file"): String {
        val id = taskId(url)
        val exist = find(id)
        // A download already running for this URL is not started twice; the caller just gets its
        // id.
        if (exist?.status == "running") return id
        val safeName = sanitize(fileName)
        // Earlier byte counts and the file path are copied so the UI keeps the previous progress
        // and a resume writes into the same file; runDownload takes the real resume offset from
        // the file on disk.
        val t = DlTask(id, url, safeName, title.ifBlank { safeName }, kind,
            totalBytes = exist?.totalBytes ?: 0L, downloadedBytes = exist?.downloadedBytes ?: 0L,
            status = "running", filePath = exist?.filePath ?: "")
        put(t)
        // Cancelling any leftover job first keeps at most one job per id in jobs.
        jobs[id]?.cancel()
        // The application context is passed so the long-running job does not hold an Activity.
        jobs[id] = scope.launch { runDownload(ctx.applicationContext, t) }
        return id
    }

    /** 暂停（保留已下载字节，可断点续传）。 */
    fun pause(id: String) {
        jobs[id]?.cancel(); jobs.remove(id)
        // The task is marked paused at once. The cancelled job's CancellationException handler
        // also writes paused.
        find(id)?.let { put(it.copy(status = "paused", speed = 0)) }
    }

    /**
     * 删除。
     * - FILE_ONLY：只删文件，任务记录保留并标记为 deleted。
     * - RECORD_ONLY：只删记录，文件保留。
     * - BOTH：两个都删。
     */
    enum class DelMode { RECORD_ONLY, FILE_ONLY, BOTH }
    fun remove(ctx: Context, id: String) = remove(ctx, id, DelMode.BOTH)
    fun remove(ctx: Context, id: String, mode: DelMode) {
        jobs[id]?.cancel(); jobs.remove(id)
        val t = find(id)
        val delFile = (mode == DelMode.FILE_ONLY || mode == DelMode.BOTH)
        val delRecord = (mode == DelMode.RECORD_ONLY || mode == DelMode.BOTH)
        // Delete failures are swallowed; a record with an empty filePath deletes nothing.
        runCatching { if (delFile && t != null && t.filePath.isNotBlank()) File(t.filePath).let { if (it.exists()) it.delete() } }
        if (delRecord) {
            // The notification is cleared only when the record itself goes away.
            _tasks.update { list -> list.filterNot { it.id == id } }
            cancelNotification(ctx, id)
        } else if (delFile && t != null) {
            // 保留记录，标记文件已删除
            _tasks.update { list -> list.map { if (it.id == id) it.copy(status = "deleted", filePath = "") else it } }
        }
    }

    fun clearAll(ctx: Context) {
        // Only jobs and records are cleared; downloaded files and notifications are left in place.
        _tasks.value.forEach { jobs[it.id]?.cancel() }
        jobs.clear(); _tasks.update { emptyList() }
    }

    fun openFile(ctx: Context, t: DlTask) {
        if (t.filePath.isBlank()) return
        val f = File(t.filePath)
        if (!f.exists()) return
        try {
            // The authority must match a FileProvider declared as "<packageName>.fileprovider", or
            // getUriForFile throws and the toast below is shown.
            val uri: Uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", f)
            val type = when {
                t.kind == "apk" -> "application/vnd.android.package-archive"
                f.name.endsWith(".apk") -> "application/vnd.android.package-archive"
                else -> "*/*"
            }
            // NEW_TASK is needed because ctx may be a non-Activity context; the read grant lets
            // the viewer open the content URI.
            val i = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(i)
        } catch (e: Exception) { runCatching { Toast.makeText(ctx, "无法打开：${e.message}", Toast.LENGTH_SHORT).show() } }
    }

    // ---------- 下载核心 ----------
    private suspend fun runDownload(ctx: Context, initial: DlTask) {
        val dir = downloadDir(ctx)
        var out = if (initial.downloadedBytes > 0 && initial.filePath.isNotBlank()) File(initial.filePath) else File(dir, initial.fileName)
        // 重复名：若已存在且为全新（不续传）→ 自动加 _1 _2 后缀；若在续传则沿用原文件
        if (out.exists() && initial.downloadedBytes == 0L) {
            val base = initial.fileName.substringBeforeLast('.')
            val ext = initial.fileName.substringAfterLast('.', "")
            var i = 1
            while (out.exists()) { out = File(dir, "${base}_$i" + (if (ext.isNotEmpty()) ".$ext" else "")); i++ }
        }
        // After a rename the new path does not exist, so the offset is 0. Otherwise the existing
        // file's length is the resume point.
        var resumeFrom = if (out.exists()) out.length() else 0L
        var total = initial.totalBytes
        if (total > 0 && resumeFrom >= total) {
            put(initial.copy(downloadedBytes = resumeFrom, status = "done", speed = 0, filePath = out.absolutePath)); return
        }

        try {
            val req = Request.Builder().url(initial.url).get().apply {
                // The Range header is sent only when there are bytes to resume after.
                if (resumeFrom > 0) header("Range", "bytes=$resumeFrom-")
            }.build()
            val resp = client.newCall(req).execute()
            if (!resp.isSuccessful) { resp.close(); put(initial.copy(status = "error", error = "HTTP ${resp.code}")); return }
            val body = resp.body ?: run { put(initial.copy(status = "error", error = "空响应")); return }

            // 解析 total / 是否续传成功（206）
            if (resp.code == 206) {
                val cr = resp.header("Content-Range") ?: ""
                total = cr.substringAfterLast('/').trim().toLongOrNull() ?: total
            } else {
                // 非 206 → 从头写
                total = body.contentLength()
                resumeFrom = 0L
            }
            if (total < 0) total = 0L
            put(initial.copy(totalBytes = total, downloadedBytes = resumeFrom, status = "running", filePath = out.absolutePath))

            var downloaded = resumeFrom
            // The "rw" mode opens the file without truncating it, and the seek makes new bytes
            // land right after the part already kept.
            RandomAccessFile(out, "rw").use { raf ->
                raf.seek(resumeFrom)
                body.byteStream().use { src ->
                    val buf = ByteArray(64 * 1024)
                    var lastT = System.currentTimeMillis(); var lastB = downloaded
                    // The loop ends at end of stream, or before the next read once the coroutine
                    // is no longer active.
                    while (currentCoroutineContext().isActive) {
                        val n = src.read(buf); if (n <= 0) break
                        raf.write(buf, 0, n); downloaded += n
                        val now = System.currentTimeMillis()
                        // Updates are throttled to one every 400 ms or more. For example,
                        // 2,000,000 bytes in 500 ms gives 2000000 * 1000 / 500 = 4,000,000 B/s.
                        if (now - lastT >= 400) {
                            val speed = (downloaded - lastB) * 1000 / (now - lastT).coerceAtLeast(1)
                            lastT = now; lastB = downloaded
                            // The current record is read again so fields set elsewhere are carried
                            // into the update.
                            val cur = find(initial.id) ?: break
                            // With an unknown total, totalBytes is set to the bytes so far so that
                            // progress never exceeds it.
                            put(cur.copy(downloadedBytes = downloaded, totalBytes = if (total > 0) total else downloaded,
                                speed = speed, status = "running", filePath = out.absolutePath))
                            notifyProgress(ctx, cur.copy(downloadedBytes = downloaded, totalBytes = if (total > 0) total else downloaded))
                        }
                    }
                }
            }
            // 暂停后循环因取消而结束：按取消处理（记为 paused），不当作不完整文件
            currentCoroutineContext().ensureActive()
            // Up to 1024 missing bytes are tolerated. With total 10,000, a length of 9,000 fails
            // because 9000 < 8976 is false? No: 9000 >= 8976 holds, so it counts as done. A total
            // of 0 accepts any existing file.
            val done = out.exists() && (total <= 0 || out.length() >= total - 1024)
            if (done) {
                notifyDone(ctx, initial, out)
                put(initial.copy(downloadedBytes = out.length(), totalBytes = if (total > 0) total else out.length(),
                    status = "done", speed = 0, filePath = out.absolutePath))
            } else {
                put(initial.copy(totalBytes = total, downloadedBytes = downloaded, status = "error", error = "文件不完整", filePath = out.absolutePath))
                cancelNotification(ctx, initial.id)
            }
        } catch (e: CancellationException) {
            // 取消：保留已下载
            val cur = find(initial.id)
            cur?.let { put(it.copy(status = "paused", speed = 0, filePath = out.absolutePath)) }
            cancelNotification(ctx, initial.id)
            throw e
        } catch (e: Exception) {
            // Any other failure marks the task as an error, with the exception text or a fallback
            // message.
            val cur = find(initial.id)
            cur?.let { put(it.copy(status = "error", error = e.message ?: "下载失败", speed = 0)) }
            cancelNotification(ctx, initial.id)
        }
    }

    private fun sanitize(name: String): String {
        // Characters \ / : * ? " < > | become "_". A name that is blank after trimming becomes
        // "download_<millis>".
        val n = name.replace(Regex("[\\\\/:*?\"<>|]"), "_").trim().ifEmpty { "download_${System.currentTimeMillis()}" }
        // 过长时截断并保留扩展名
        return if (n.length > 100) n.take(96) + n.substringAfterLast('.', "").let { if (it.isNotEmpty()) ".$it" else "" } else n
    }

    private fun nm(ctx: Context): NotificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private fun cancelNotification(ctx: Context, id: String) { runCatching { nm(ctx).cancel(NOTI_BASE + id.hashCode()) } }
    private fun ensureChannel(ctx: Context) {
        // Channels exist only from O onward. The channel is recreated on each notify, at low
        // importance and without a badge.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val ch = NotificationChannel(CH_ID, CH_NAME, NotificationManager.IMPORTANCE_LOW).apply { setShowBadge(false) }
            nm(ctx).createNotificationChannel(ch)
        }
    }

    private fun notifyProgress(ctx: Context, t: DlTask) {
        try {
            ensureChannel(ctx)
            val b = NotificationCompat.Builder(ctx, CH_ID).setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(t.title).setContentText("${t.progressText}  ${fmtSpeed(t.speed)}")
                .setProgress(1000, (t.progress * 1000).toInt(), t.totalBytes <= 0).setOngoing(true).setOnlyAlertOnce(true)
            // The finished notification uses the same id, so it replaces this ongoing one.
            nm(ctx).notify(NOTI_BASE + t.id.hashCode(), b.build())
        } catch (_: Exception) {}
    }

    private fun notifyDone(ctx: Context, t: DlTask, f: File) {
        try {
            ensureChannel(ctx)
            // MainActivity is looked up by name; if the class is missing, the exception is
            // swallowed and no notification appears.
            val intent = Intent(ctx, Class.forName("com.ralmevio.community.MainActivity"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val pi = PendingIntent.getActivity(ctx, NOTI_BASE + t.id.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val b = NotificationCompat.Builder(ctx, CH_ID).setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("下载完成").setContentText("${t.title} · ${fmtSize(f.length())}").setAutoCancel(true)
                .setContentIntent(pi)
            nm(ctx).notify(NOTI_BASE + t.id.hashCode(), b.build())
        } catch (_: Exception) {}
        // The toast is shown even when posting the notification failed.
        runCatching { QfToast.show("下载完成，愉快玩耍") }
    }

    fun fmtSize(b: Long): String = when {
        // Zero or negative sizes show as unknown. For example, 1536 gives "1.5 KB".
        b <= 0 -> "未知"
        b < 1024 -> "$b B"
        b < 1024 * 1024 -> "%.1f KB".format(b / 1024.0)
        b < 1024 * 1024 * 1024 -> "%.1f MB".format(b / 1048576.0)
        else -> "%.2f GB".format(b / 1073741824.0)
    }
    fun fmtSpeed(bps: Long): String = when {
        // A speed of 0 gives an empty string, so the progress text shows no speed. For example,
        // 1,536,000 B/s gives "1500 KB/s".
        bps <= 0 -> ""
        bps < 1024 -> "$bps B/s"
        bps < 1024 * 1024 -> "%.0f KB/s".format(bps / 1024.0)
        else -> "%.1f MB/s".format(bps / 1048576.0)
    }
}

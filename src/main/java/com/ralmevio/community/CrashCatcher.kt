/*
 * Installs a process-wide uncaught-exception handler that appends a timestamped report to
 * crash.log in internal storage, shows a toast, and then hands the crash to whichever handler was
 * installed before it. The report holds the device, the thread, the exception class, the message
 * and the stack trace. The other functions all work on that same file: they read it, check it,
 * delete it, copy it to app-specific external storage, and offer the copy through a share chooser
 * using a FileProvider URI. Most steps catch their own errors, so a failure to report a crash does
 * not throw a new one.
 */
package com.ralmevio.community

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 崩溃兜底：未捕获异常时把堆栈写入 filesDir/crash.log，
 * 再弹出提示，方便用户用系统分享自行把日志发出。
 */
object CrashCatcher {

    /**
     * Shared by the handler and logFile, so the writer and the readers always use the same file in
     * filesDir.
     */
    private const val LOG_NAME = "crash.log"

    /** 在 Application.onCreate 里安装一次即可。 */
    fun install(ctx: Context) {
        // The application context is captured because the handler stays installed for the life of
        // the process.
        val app = ctx.applicationContext
        // Saved before the handler is replaced so that step 3 can chain to it; a second install
        // would chain to the first wrapper, and each crash would then be logged twice.
        val previous = Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            // 1) 写日志（最重要，尽量别失败）
            try {
                val sw = StringWriter()
                // Writes the full trace, including causes, into the StringWriter as text.
                throwable.printStackTrace(PrintWriter(sw))
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(Date())
                val device = "${Build.MANUFACTURER} ${Build.MODEL} / Android ${Build.VERSION.SDK_INT}"
                val content = buildString {
                    // Entries are appended, so each one starts with a separator line and a
                    // timestamp in "yyyy-MM-dd HH:mm:ss" form.
                    append("\n===== ").append(time).append(" =====\n")
                    append("Device: ").append(device).append("\n")
                    append("Thread: ").append(thread.name).append("\n")
                    // A null message is written as the text "null".
                    append(throwable.javaClass.name).append(": ").append(throwable.message).append("\n")
                    append(sw).append("\n")
                }
                // appendText keeps earlier crashes, so the file grows until clearLog deletes it.
                File(app.filesDir, LOG_NAME).appendText(content)
            } catch (_: Throwable) {}

            // 2) 提示用户（让进程先稍微活一下再死掉）
            try {
                // The toast is posted to the main looper instead of being shown directly, because
                // the crashing thread may have no looper.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(
                        app,
                        "应用出错：${throwable.javaClass.simpleName}\n崩溃日志已保存",
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Delays the hand-off to the previous handler, which normally ends the process.
                Thread.sleep(1500) // 给 Toast 一点显示时间
            } catch (_: Throwable) {}

            // 3) 交还给原有的默认处理器
            previous?.uncaughtException(thread, throwable)
        }
    }

    fun logFile(ctx: Context): File = File(ctx.filesDir, LOG_NAME)

    /** 取出当前日志内容；没有则返回空串。 */
    fun readLog(ctx: Context): String = try {
        val f = logFile(ctx)
        // A missing file and a read error both give "", so callers cannot tell them apart.
        if (f.exists()) f.readText() else ""
    } catch (_: Throwable) { "" }

    fun hasLog(ctx: Context): Boolean = try {
        // A zero-length file counts as no log, so exportLog skips an empty crash.log.
        val f = logFile(ctx); f.exists() && f.length() > 0
    } catch (_: Throwable) { false }

    fun clearLog(ctx: Context) {
        try { val f = logFile(ctx); if (f.exists()) f.delete() } catch (_: Throwable) {}
    }

    /**
     * 把日志导出到 /Android/data/<pkg>/files/logs/，返回导出文件。
     * 全程容错，无日志或失败返回 null。
     */
    fun exportLog(ctx: Context): File? = try {
        if (!hasLog(ctx)) null else {
            // App-specific external storage, which needs no storage permission.
            val dir = File(ctx.getExternalFilesDir(null), "logs")
            dir.mkdirs()
            // The file name has one-second precision, so two exports in the same second write to
            // the same file.
            val time = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            val out = File(dir, "ralmevio_crash_$time.log")
            // Copies the log; crash.log itself is left in place.
            out.writeText(readLog(ctx))
            out
        }
    } catch (_: Throwable) { null }

    /** 导出并用系统分享表单把日志发走。 */
    fun shareLog(ctx: Context) {
        val file = exportLog(ctx)
        // Null covers both a missing log and any export failure, and both show the same message.
        if (file == null) {
            android.widget.Toast.makeText(ctx, "暂无崩溃日志", android.widget.Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // The authority must match a declared provider whose paths cover the logs folder;
            // otherwise this throws and the catch below shows the failure toast.
            val uri = FileProvider.getUriForFile(
                ctx, "${ctx.packageName}.fileprovider", file
            )
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, "小德社区 崩溃日志")
                // Lets the receiving app read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // NEW_TASK lets startActivity work when ctx is not an Activity, such as the
            // application context.
            ctx.startActivity(Intent.createChooser(intent, "分享崩溃日志").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (t: Throwable) {
            android.widget.Toast.makeText(ctx, "分享失败：${t.message}", android.widget.Toast.LENGTH_LONG).show()
        }
    }
}

/*
 * Keeps one global message, its tone and a counter in Compose state, so any composable reading
 * them refreshes on each new message. Failures are also written to CrashCatcher's log file once
 * bind has supplied a context.
 */
package com.ralmevio.community.ui.common

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.ralmevio.community.CrashCatcher
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 全局可见提示。
 *
 * 每次 show()（=ok）或 fail() 都更新提示状态并递增序号；
 * 失败额外落进 CrashCatcher 主日志。
 */
object QfToast {
    enum class Tone { OK, FAIL }

    private val _msg: MutableState<String?> = mutableStateOf(null)
    /**
     * Incremented on every message, so repeating identical text still produces a change that
     * observers can react to.
     */
    private val _seq: MutableState<Int> = mutableStateOf(0)
    private val _tone: MutableState<Tone> = mutableStateOf(Tone.OK)
    val msg: String? get() = _msg.value
    val seq: Int get() = _seq.value
    val tone: Tone get() = _tone.value

    private const val TAG = "XD_TOAST"
    @Volatile private var appCtx: Context? = null

    /** 显示一条简短提示。与 ok() 同义。 */
    fun show(text: String) = ok(text)

    /** 成功确认 + 落 Log。 */
    fun ok(text: String) {
        _tone.value = Tone.OK
        _msg.value = text
        _seq.value++
        Log.i(TAG, "OK  $text")
    }

    /**
     * 失败确认 + 落 Log + 落盘到 CrashCatcher 主日志。
     * detail 非空时附在提示文字之后。
     */
    fun fail(text: String, detail: String? = null) {
        _tone.value = Tone.FAIL
        _msg.value = text
        _seq.value++
        val line = buildString {
            append("FAIL ").append(text)
            // Null or blank detail is dropped; fail("Save failed", " timeout ") logs "FAIL Save
            // failed | timeout".
            detail?.trim()?.takeIf { it.isNotEmpty() }?.let { append(" | ").append(it) }
        }
        Log.w(TAG, line)
        appendDiag(line)
    }

    private fun appendDiag(line: String) {
        val ctx = appCtx ?: return
        // Any error while writing is swallowed, so fail never throws because of logging; before
        // bind, nothing is written at all.
        runCatching {
            val ts = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(Date())
            val f = CrashCatcher.logFile(ctx)
            // 截断守护：超 512KB 砍至最后 200KB
            if (f.exists() && f.length() > 512 * 1024) {
                f.writeText("...(日志已截断)\n" + f.readText().takeLast(200 * 1024))
            }
            f.appendText("\n[$ts] TOAST $line\n")
        }
    }

    fun bind(ctx: Context) { appCtx = ctx.applicationContext }
}

/*
 * Copies plain text to the system clipboard using the app context and shows an optional short
 * toast.
 */
package com.ralmevio.community.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import com.ralmevio.community.RalmevioApp

/** 剪贴板：复制文本并给出提示 */
object Clip {
    /** 复制 [text]；[toast] 非空时弹出提示。失败（如无剪贴板服务）静默忽略。 */
    fun copy(text: String, toast: String = "已复制") {
        runCatching {
            val ctx = RalmevioApp.context
            val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("ralmevio", text))
            // Passing an empty toast string copies without showing any message.
            if (toast.isNotEmpty()) Toast.makeText(ctx, toast, Toast.LENGTH_SHORT).show()
        }
    }
}

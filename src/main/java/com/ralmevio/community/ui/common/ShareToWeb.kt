/*
 * Shares community content as plain text through the system chooser. isFile selects both the link
 * anchor and the wording. shareToWeb sends a subject and a body with a download hint, and copies
 * the body to the clipboard if that fails. shareWebLink sends only a label and the link.
 */
package com.ralmevio.community.ui.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent

/**
 * 分享文案：isFile 为 true 时分享某个具体文件，否则分享社区应用；
 * 无法打开分享面板时复制到剪贴板。
 */
fun shareToWeb(ctx: Context, name: String, isFile: Boolean, extra: String = "") {
    val link = if (isFile) "https://community.example/web.html#file" else "https://community.example/web.html#app"
    // A blank extra is left out. For example, name "A" with isFile true gives 【小德社区】A —— 社区文件资源,
    // and extra "v2" appends （v2）.
    val subject = if (isFile) "【小德社区】$name —— 社区文件资源${if (extra.isNotBlank()) "（$extra）" else ""}" else "【小德社区】$name${if (extra.isNotBlank()) " $extra" else ""} —— 社区应用"
    val body = buildString {
        append(subject)
        append("\n")
        append(link)
        append("\n\n")
        append("打开链接即可在网页版查看，或在「小德社区」App 内下载。")
    }
    try {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a non-Activity context.
        ctx.startActivity(Intent.createChooser(send, "分享到").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        // 兜底：复制到剪贴板
        try {
            // If the clipboard copy also fails, nothing else happens.
            val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("小德社区", body))
        } catch (_: Exception) {}
    }
}

/** 一键分享网页版本身链接 */
fun shareWebLink(ctx: Context, isFile: Boolean) {
    val link = if (isFile) "https://community.example/web.html#file" else "https://community.example/web.html#app"
    try {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, "小德社区 · 社区${if (isFile) "文件" else "应用"}\n$link")
        }
        // There is no clipboard fallback here, so any failure is ignored.
        ctx.startActivity(Intent.createChooser(send, "分享到").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: Exception) {}
}

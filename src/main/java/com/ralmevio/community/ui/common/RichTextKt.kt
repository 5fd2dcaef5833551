/*
 * Renders rich-text markup as a Compose Text through RichText.parse. It also copies the content
 * behind a Uri into a new file in the app cache directory, returning null on failure.
 */
@file:JvmName("RichTextKt")

package com.ralmevio.community.ui.common

import android.content.Context
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import java.io.File
import java.io.FileOutputStream

/**
 * 渲染富文本原文的 Text
 */
@Composable
fun RichTextText(
    raw: String,
    color: Color = Color(0xFF374151),
    fontSize: TextUnit = 15.sp,
    lineHeight: TextUnit = 24.sp,
    bold: Boolean = false,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    modifier: Modifier = Modifier
) {
    // Parsing is remembered and redone only when raw, color, fontSize or bold change. lineHeight, maxLines
    // and overflow are applied by Text itself.
    val annotated = remember(raw, color, fontSize, bold) {
        RichText.parse(raw, color, fontSize, bold)
    }
    Text(
        text = annotated,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        lineHeight = lineHeight,
        maxLines = maxLines,
        overflow = overflow
    )
}

// ---- 辅助工具 ----

/** 把 Uri 内容复制到缓存目录的临时文件，失败返回 null */
fun uriToFile(ctx: Context, uri: Uri): File? {
    return try {
        val cr = ctx.contentResolver
        // A missing type counts as JPEG. The extension is picked by substring: "image/png" gives
        // ".png", and any unlisted type gives ".jpg".
        val mime = cr.getType(uri) ?: "image/jpeg"
        val ext = when {
            mime.contains("png") -> ".png"
            mime.contains("gif") -> ".gif"
            mime.contains("webp") -> ".webp"
            else -> ".jpg"
        }
        // Milliseconds plus a random 0 to 999 give two calls in the same millisecond different
        // names in most cases.
        val file = File(ctx.cacheDir, "cm_${System.currentTimeMillis()}_${(0..999).random()}$ext")
        // copyTo never returns null, so the elvis return only fires when the resolver gives no
        // stream. Any exception also ends in null.
        cr.openInputStream(uri)?.use { ins ->
            FileOutputStream(file).use { os -> ins.copyTo(os) }
        } ?: return null
        file
    } catch (_: Exception) { null }
}

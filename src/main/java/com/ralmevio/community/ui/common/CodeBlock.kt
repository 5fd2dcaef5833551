/*
 * Renders a block of source code as a dark card with a header row and a copy button. CODE_LANGS
 * maps lowercase language keys to display names, and langLabel uses it to turn the lang argument
 * into the header text. CodeBlock puts that header above the code, which scrolls sideways instead
 * of wrapping, and keeps its own fixed colours whatever the theme. Tapping the button passes the
 * code string to copyToClipboard, which copies it and shows a short toast.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 可选语言（key = 语言标识，label = 显示名）
val CODE_LANGS: List<Pair<String, String>> = listOf(
    "js" to "JavaScript",
    "ts" to "TypeScript",
    "php" to "PHP",
    "web" to "HTML/Web",
    "html" to "HTML",
    "css" to "CSS",
    "python" to "Python",
    "java" to "Java",
    "kotlin" to "Kotlin",
    "c" to "C",
    "cpp" to "C++",
    "csharp" to "C#",
    "go" to "Go",
    "rust" to "Rust",
    "sql" to "SQL",
    "json" to "JSON",
    "xml" to "XML",
    "bash" to "Shell",
    "text" to "纯文本",
)

/**
 * Turns a language key into a display name by matching its lowercase form against CODE_LANGS, so
 * "Kotlin" and "kotlin" both give "Kotlin". A key with no match comes back as given, so "Swift"
 * stays "Swift". A blank key such as "" or "  " gives "代码".
 */
fun langLabel(key: String): String {
    CODE_LANGS.firstOrNull { it.first == key.lowercase() }?.let { return it.second }
    return key.ifBlank { "代码" }
}

/**
 * 代码块：统一深色背景、等宽字体、可横向滚动、一键复制。
 * @param code  纯代码文本（不含语言标签行）
 * @param lang  语言 key（如 "kotlin"）
 */
@Composable
fun CodeBlock(
    code: String,
    lang: String,
    modifier: Modifier = Modifier
) {
    // The context is read here during composition because a CompositionLocal cannot be read inside
    // the click lambda, which runs later outside composition.
    val ctx = LocalContext.current

    // 代码块本体：深色底 + 圆角 + 纵向布局（上 header、下统一等宽文本横向滚动）
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF1E2430))    // 统一深色背景
    ) {
        // 顶部行：语言徽标 + 复制按钮
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, top = 6.dp, end = 8.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = langLabel(lang),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
                fontFamily = FontFamily.Monospace
            )
            // Takes up all the free width, so the copy button sits at the far right of the header.
            Spacer(Modifier.weight(1f))
            // Clip comes before background so the fill gets rounded corners. The click modifier
            // comes before padding, so the padded area also responds to taps.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickableNoRipple {
                        copyToClipboard(ctx, code)
                    }
                    .padding(horizontal = 8.dp, vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon has no content description because the "复制" text next to it already
                // labels the button.
                Icon(
                    Icons.Default.ContentCopy,
                    contentDescription = null,
                    modifier = Modifier.size(13.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    "复制",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp
                )
            }
        }

        // 代码文本：等宽字体 + 横向滚动 + 统一浅色前景
        Text(
            text = code,
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(start = 12.dp, end = 12.dp, bottom = 12.dp),
            color = Color(0xFFE6EAF2),        // 统一代码前景色（不随亮暗主题变）
            fontSize = 13.sp,
            fontFamily = FontFamily.Monospace,
            lineHeight = 19.sp
        )
    }
}

/**
 * Any exception from getting the clipboard service, the cast, or setting the clip is caught and
 * ignored. In that case no toast is shown and the UI keeps running.
 */
private fun copyToClipboard(ctx: android.content.Context, text: String) {
    try {
        val cb = ctx.getSystemService(android.content.Context.CLIPBOARD_SERVICE)
            as android.content.ClipboardManager
        // "code" is only the clip's label. The clip's content is the full code text, with no
        // language line.
        cb.setPrimaryClip(android.content.ClipData.newPlainText("code", text))
        // The toast is shown only after setPrimaryClip returns without throwing.
        android.widget.Toast.makeText(ctx, "已复制代码", android.widget.Toast.LENGTH_SHORT).show()
    } catch (_: Exception) {}
}

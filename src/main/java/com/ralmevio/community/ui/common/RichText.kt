/*
 * Turns marked-up text into a Compose AnnotatedString in two passes. parse scans for
 * {#RRGGBB}...{/} color tags, and hands each stretch of text inside or between tags to
 * appendInline, which applies bold, underline, strikethrough and italic through pushStyle. Because
 * the passes are separate, an inline marker cannot cross a color tag: in "**a{#ff0000}b{/}**" the
 * asterisks stay literal. Each segment gets its own complete style, pushed and popped around that
 * segment only.
 */
package com.ralmevio.community.ui.common

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * 富文本解析工具
 *
 * 语法：
 *  - 彩色：{#ff0000}文字{/}
 *  - 粗体：**文字**
 *  - 下划线：__文字__
 *  - 斜体：*文字*
 *  - 删除线：~~文字~~
 *
 * 空内容返回空 AnnotatedString
 */
object RichText {

    private const val COLOR_OPEN = "{#"
    private const val COLOR_CLOSE = "{/}"

    /**
     * 解析富文本原文为 AnnotatedString
     * 特殊处理颜色、粗体、下划线、斜体、删除线
     */
    fun parse(
        raw: String,
        color: Color,
        fontSize: TextUnit = 15.sp,
        bold: Boolean = false
    ): AnnotatedString {
        // 空内容返回空
        if (raw.isEmpty()) return AnnotatedString("")

        // last is where the not-yet-appended text starts. Text between tags is only flushed when a
        // complete tag is found, or at the end.
        return buildAnnotatedString {
            // last：尚未输出的普通文字起点
            var last = 0
            var i = 0
            while (i < raw.length) {
                // 颜色标记：{#RRGGBB}...{/}
                if (raw.startsWith(COLOR_OPEN, i) && i + 2 + 6 <= raw.length) {
                    val hexStart = i + 2
                    val hexEnd = hexStart + 6
                    val hex = raw.substring(hexStart, hexEnd)
                    // A tag counts only if six hex digits of either case are followed by '}'.
                    // Anything else, such as "{#fff}" or "{#12345g}", falls through to i++ and
                    // stays literal text.
                    if (hex.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
                        && hexEnd < raw.length && raw[hexEnd] == '}') {
                        val contentStart = hexEnd + 1
                        // Content ends at the first "{/}", so tags do not nest. In
                        // "{#ff0000}a{#00ff00}b{/}c{/}" the content "a{#00ff00}b" turns red with
                        // the inner tag left literal, and "c{/}" stays plain. With no "{/}" at
                        // all, the opening tag is plain text.
                        val endTag = raw.indexOf(COLOR_CLOSE, contentStart)
                        if (endTag >= 0) {
                            // 输出颜色标记前的内容
                            if (i > last) {
                                val before = raw.substring(last, i)
                                appendInline(this, before, color, bold)
                            }
                            // 解析颜色内容
                            val content = raw.substring(contentStart, endTag)
                            val clr = try {
                                Color(android.graphics.Color.parseColor("#$hex"))
                            } catch (_: Exception) {
                                color
                            }
                            // The content is appended in the base color first. A single color span
                            // is then added over exactly that range, later than the inline spans,
                            // so its color wins while their weight, italic and decoration remain.
                            val start = length
                            appendInline(this, content, color, bold)
                            // Empty content, as in "{#ff0000}{/}", appends nothing, so no
                            // zero-length span is added.
                            if (length > start) {
                                addStyle(SpanStyle(color = clr), start, length)
                            }
                            last = endTag + COLOR_CLOSE.length
                            i = last
                            continue
                        }
                    }
                }

                // 没匹配到颜色标记，继续向后扫描
                i++
            }

            if (last < raw.length) {
                val remaining = raw.substring(last)
                appendInline(this, remaining, color, bold)
            }
            if (length > 0) {
                addStyle(SpanStyle(fontSize = fontSize), 0, length)
            }
        }
    }

    /**
     * The alternatives are tried in order at each position, so "**x**" reads as bold, not italic.
     * Each lazy group takes at least one character up to the nearest closing marker. Content is
     * appended as is, so "**a *b* c**" gives bold "a *b* c" with its asterisks kept.
     */
    private fun appendInline(builder: AnnotatedString.Builder, text: String, baseColor: Color, baseBold: Boolean) {
        // 用正则一次性收集所有 inline 标记的位置，统一处理
        val regex = Regex("""\*\*(.+?)\*\*|__(.+?)__|~~(.+?)~~|\*(.+?)\*""", RegexOption.DOT_MATCHES_ALL)
        val matches = regex.findAll(text).toList()

        if (matches.isEmpty()) {
            // 无 inline 标记，整行用基础样式
            pushStyle(builder, baseColor, baseBold, false, false, false)
            builder.append(text)
            builder.pop()
            return
        }

        var pos = 0
        for (m in matches) {
            // 输出匹配前的普通文字
            if (m.range.first > pos) {
                pushStyle(builder, baseColor, baseBold, false, false, false)
                builder.append(text.substring(pos, m.range.first))
                builder.pop()
            }

            // 根据匹配的捕获组确定样式
            val groups = m.groupValues
            val matchStart = builder.length
            // Only the matched alternative's group is non-empty, and that group picks the style.
            // Bold forces a bold weight; the other three keep baseBold.
            when {
                groups[1].isNotEmpty() -> {
                    // **粗体**
                    pushStyle(builder, baseColor, true, false, false, false)
                    builder.append(groups[1])
                    builder.pop()
                }
                groups[2].isNotEmpty() -> {
                    // __下划线__
                    pushStyle(builder, baseColor, baseBold, true, false, false)
                    builder.append(groups[2])
                    builder.pop()
                }
                groups[3].isNotEmpty() -> {
                    // ~~删除线~~
                    pushStyle(builder, baseColor, baseBold, false, false, true)
                    builder.append(groups[3])
                    builder.pop()
                }
                groups[4].isNotEmpty() -> {
                    // *斜体*
                    pushStyle(builder, baseColor, baseBold, false, true, false)
                    builder.append(groups[4])
                    builder.pop()
                }
            }
            if (builder.length == matchStart) {
                // 无内容时追加空串
                builder.append("")
            }

            pos = m.range.last + 1
        }

        if (pos < text.length) {
            pushStyle(builder, baseColor, baseBold, false, false, false)
            builder.append(text.substring(pos))
            builder.pop()
        }
    }

    // 按颜色、粗体、下划线、斜体、删除线组合压入样式
    private fun pushStyle(
        builder: AnnotatedString.Builder,
        c: Color,
        b: Boolean,
        u: Boolean,
        italic: Boolean,
        strike: Boolean
    ) {
        val decoration = when {
            u && strike -> TextDecoration.combine(listOf(TextDecoration.Underline, TextDecoration.LineThrough))
            u -> TextDecoration.Underline
            strike -> TextDecoration.LineThrough
            else -> null
        }
        // Weight and font style are always set, Normal when not asked for, so each span fully
        // defines its look. Every call needs a matching builder.pop().
        builder.pushStyle(SpanStyle(
            color = c,
            fontWeight = if (b) FontWeight.Bold else FontWeight.Normal,
            fontStyle = if (italic) FontStyle.Italic else FontStyle.Normal,
            textDecoration = decoration
        ))
    }

}

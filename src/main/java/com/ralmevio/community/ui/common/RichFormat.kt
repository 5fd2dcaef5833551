/*
 * Converts styled text to and from a markup string in which bold, italic, underline and colour
 * spans become **, *, <u></u> and [color=name][/color]. toMarkup turns each span into open and
 * close inserts, escapes literal marker text, sorts the inserts and applies them back to front.
 * fromMarkup scans once, copying plain characters and recording span ranges in plain-text offsets,
 * and sets the spans afterwards.
 */
package com.ralmevio.community.ui.common

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan

/**
 * 富文本标记格式。
 *
 * Spannable 与 Markdown 序列化互转：
 *   BOLD**..**, ITALIC*..*, UNDERLINE<u>..</u>, COLOR[color=name]..[/color]
 */
object RichFormat {

    // ── 预设颜色（ARGB → 名）──

    private val NAMED: Map<Int, String> = mapOf(
        Color.parseColor("#F44336") to "red",
        Color.parseColor("#2196F3") to "blue",
        Color.parseColor("#4CAF50") to "green",
        Color.parseColor("#FF9800") to "orange",
        Color.parseColor("#9C27B0") to "purple",
        Color.parseColor("#E91E63") to "pink",
        Color.parseColor("#795548") to "brown",
        Color.parseColor("#9E9E9E") to "gray",
        Color.parseColor("#000000") to "black",
    )

    /**
     * Names are first matched case-insensitively against the presets, so "Red" gives the red
     * preset. Any other name must start with # and parse, else the result is null.
     */
    fun nameToArgb(name: String): Int? =
        NAMED.entries.find { it.value.equals(name, true) }?.key
            ?: if (name.startsWith("#")) try { Color.parseColor(name) } catch (e: Exception) { null } else null

    /**
     * Alpha is masked off for unnamed colours: 0x80123456 gives "#123456", which nameToArgb parses
     * back as opaque 0xFF123456.
     */
    fun argbToName(argb: Int): String =
        NAMED[argb] ?: String.format("#%06X", argb and 0x00FFFFFF)

    // Text that would read as a marker (or as this escape) gets a backslash in front of it.
    private val ESCAPED = listOf("\\", ITALIC, UNDERLINE_OPEN, UNDERLINE_CLOSE, COLOR_OPEN, COLOR_CLOSE)

    // ── Spannable → Markdown ──

    fun toMarkup(sp: Spanned): String {
        data class Op(val at: Int, val text: String, val isOpen: Boolean)

        val out = StringBuilder(sp.toString())
        val ops = ArrayList<Op>()
        val spans = sp.getSpans(0, sp.length, Any::class.java)
        for (span in spans) {
            val s = sp.getSpanStart(span); val e = sp.getSpanEnd(span)
            if (s < 0 || e <= s) continue
            when {
                span is UnderlineSpan -> {
                    ops.add(Op(s, "<u>", true)); ops.add(Op(e, "</u>", false))
                }
                // Only plain BOLD and ITALIC are written, so BOLD_ITALIC and other styles drop out
                // of the markup.
                span is StyleSpan -> when (span.style) {
                    Typeface.BOLD -> { ops.add(Op(s, "**", true)); ops.add(Op(e, "**", false)) }
                    Typeface.ITALIC -> { ops.add(Op(s, "*", true)); ops.add(Op(e, "*", false)) }
                    else -> {}
                }
                span is ForegroundColorSpan -> {
                    val name = argbToName(span.foregroundColor)
                    ops.add(Op(s, "[color=$name]", true)); ops.add(Op(e, "[/color]", false))
                }
            }
        }
        // A literal marker in the text is escaped, so fromMarkup gives it back as text. The
        // backslash is added last as an "open" op, and the sort is stable, so it lands right before
        // its character, after any marker at the same offset.
        for (j in sp.indices) if (ESCAPED.any { sp.startsWith(it, j) }) ops.add(Op(j, "\\", true))
        // 按 at 升序；同位置 close 先于 open
        ops.sortWith(compareBy({ it.at }, { it.isOpen }))
        // Inserting from the highest offset down keeps every lower offset valid. For bold over
        // "Hello", the close at 5 goes in first and then the open at 0, giving "**Hello**".
        for (op in ops.asReversed()) {
            out.insert(op.at.coerceIn(0, out.length), op.text)
        }
        return out.toString()
    }

    // ── Markdown → Spannable ──

    fun fromMarkup(text: String, baseColor: Int = Color.BLACK): Spannable {
        val plain = StringBuilder()
        val segments = ArrayList<Triple<Int, Int, Any>>()
        // (start, color) 随 [color=X] 入栈，[/color] 时与当前 plain.length 配对
        val colorStack = ArrayList<Pair<Int, Int>>()
        // -1 means no open underline, bold or italic. These do not nest: a second <u> before </u>
        // moves the start, and a marker still open at the end yields no span.
        var uStart = -1; var bStart = -1; var iStart = -1
        var i = 0
        while (i < text.length) {
            when {
                // An escaped marker character is kept as plain text.
                text[i] == '\\' && ESCAPED.any { text.startsWith(it, i + 1) } -> { plain.append(text[i + 1]); i += 2 }
                text.startsWith("<u>", i) -> { uStart = plain.length; i += 3 }
                text.startsWith("</u>", i) -> {
                    if (uStart in 0 until plain.length) segments.add(Triple(uStart, plain.length, UnderlineSpan()))
                    uStart = -1; i += 4
                }
                text.startsWith("[color=", i) -> {
                    val end = text.indexOf(']', i)
                    // When there is no closing ], the [ is kept as text and scanning resumes after
                    // it.
                    if (end <= 0) { plain.append(text[i]); i++; continue }
                    val name = text.substring(i + 7, end)
                    // Unknown names fall back to baseColor, so the range still gets a colour span.
                    val color = nameToArgb(name) ?: baseColor
                    colorStack.add(plain.length to color)
                    i = end + 1
                }
                text.startsWith("[/color]", i) -> {
                    // Colours nest: [/color] closes the most recent open tag, and a stray one with
                    // no open tag is consumed without effect.
                    colorStack.removeLastOrNull()?.let { (s, c) ->
                        segments.add(Triple(s, plain.length, ForegroundColorSpan(c)))
                    }
                    i += 8
                }
                // This is checked before the single * branch, so a double asterisk toggles bold
                // rather than toggling italic twice.
                text.startsWith("**", i) -> {
                    if (bStart < 0) bStart = plain.length
                    else { segments.add(Triple(bStart, plain.length, StyleSpan(Typeface.BOLD))); bStart = -1 }
                    i += 2
                }
                text[i] == '*' -> {
                    if (iStart < 0) iStart = plain.length
                    else { segments.add(Triple(iStart, plain.length, StyleSpan(Typeface.ITALIC))); iStart = -1 }
                    i++
                }
                else -> { plain.append(text[i]); i++ }
            }
        }
        return SpannableString(plain).also { sp ->
            for ((s, e, span) in segments)
                if (s in 0..e && e <= sp.length && s < e) sp.setSpan(span, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    const val BOLD = "**"
    const val ITALIC = "*"
    const val UNDERLINE_OPEN = "<u>"
    const val UNDERLINE_CLOSE = "</u>"
    const val COLOR_OPEN = "[color="
    const val COLOR_CLOSE = "[/color]"
}

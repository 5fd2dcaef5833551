/*
 * Turns a raw post string into a clickable, styled AnnotatedString and renders it. buildRichText
 * walks the string once from left to right, keeping bold, italic, underline and strike flags plus
 * a color stack as shared mutable state. At each index it tries color markers, style markers,
 * tags, links and then a plain character, in that order. Tags and links are recorded as "TAG" and
 * "URL" string annotations, which RichTagText reads back by tap offset to choose the callback.
 * TagChips renders an already collected tag list as pressable pill chips.
 */
package com.ralmevio.community.ui.common

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmevio.community.ui.theme.AppColors

/**
 * 内容渲染：
 *   • #标签# / #标签 → 蓝色可点。
 *   • scheme:// / www / 裸域名 / 带路径的域名 → 青蓝下划线可点。
 *   • 样式标记：[color=red|orange|yellow|green|blue|purple|pink|gray|grey|black|white|#hex]文字[/color]、**粗体**、*斜体*、~~删除线~~、<u>下划线</u>。
 *   • 内联颜色标记：{#RRGGBB}、{/} 闭合。
 * 用 AnnotatedString + ClickableText 标注 TAG / URL 两种可点击标注，点击回调区分类型。
 */
private const val TLD = "com|cn|net|org|edu|gov|mil|int|io|co|me|tv|cc|xyz|top|shop|site|online|store|tech|app|dev|fun|you|info|biz|pro|link|live|club|space|website|press|host|cloud|art|design|blog|wiki|today|life|world|name|so|la|im|fm|am|gg|to|ai|ly|us|uk|jp|kr|hk|tw|sg|de|fr|ru|in|au|ca|br|it|nl|es|se|no|fi|dk|pl|ch|at|be|cz|pt|gr|tr|il|ae|sa|th|vn|my|id|ph|nz|za|mx|ar|cl"
/**
 * Default colors for tag and link runs; buildRichText and buildTagString fall back to them when no
 * color is passed.
 */
val TagBlue: Color = Color(0xFF2F80ED)
val UrlBlue: Color = Color(0xFF1A73E8)
/**
 * The trailing # is optional, so "#abc" and "#abc#" both match with group 1 = "abc". A longer name
 * is cut at 20 characters, and the rest is appended as plain text.
 */
private val TAG_REGEX = Regex("#([\\u4e00-\\u9fa5A-Za-z0-9_\\-]{1,20})#?")   // # 后接 1~20 位中文/字母数字下划线中划线，可选结尾 #
private val URL_REGEX = Regex(
    "(?i)(\\b(?:[a-z][a-z0-9+\\-]*://)[\\w\\-._~:/?#\\[\\]@!$&'()*+,;=%]+" +
    "|\\bwww\\.[\\w\\-._~:/?#\\[\\]@!$&'()*+,;=%]+" +
    "|\\b(?:[a-z0-9](?:[a-z0-9\\-]{0,61}[a-z0-9])?\\.)+(?:$TLD)\\b" +
    "(?::\\d{1,5})?(?:[/?#][\\w\\-._~:/?#\\[\\]@!$&'()*+,;=%]*)?)"
)

/**
 * Extra filter applied to each regex match, both before and after trailing punctuation is trimmed.
 */
private fun looksLikeUrl(t: String): Boolean {
    if (t.length < 4) return false
    if (!t.contains('.')) return false
    // Rejects strings made only of digits, dots and colons, so something like "1.2.3" is never
    // turned into a link.
    if (t.all { it.isDigit() || it == '.' || it == ':' }) return false
    return true
}

/**
 * 构建富文本：返回 (可点击的 AnnotatedString, 标签名列表)。
 * 标签标注 tag "TAG"（item = 标签名不含#），链接标注 tag "URL"（item = 去掉结尾标点后的链接文本）。
 * 解析优先级：
 *   1. 内联颜色标记（{#RRGGBB} / {/}）
 *   2. [color=...] 命名色块
 *   3. **粗体** *斜体* ~~删除线~~ <u>下划线</u>
 *   4. 标签 #xxx
 *   5. 链接 http/www/域名
 *   6. 普通字符
 */
fun buildRichText(
    raw: String,
    tagColor: Color = TagBlue,
    urlColor: Color = UrlBlue,
): Pair<AnnotatedString, List<String>> {
    // Each tag name is added once, in order of first appearance, even if the text repeats it.
    val tags = ArrayList<String>()
    val b = AnnotatedString.Builder()
    var bold = false
    var italic = false
    var underline = false
    var strike = false
    // 颜色栈：最顶层是当前生效颜色；栈空时用 Unspecified 跟随默认颜色。
    val colorStack = ArrayDeque<Color>()

    // Builds the style for the current flags. When underline and strike are both on, the two
    // decorations are combined instead of one replacing the other. With an empty color stack the
    // color is Unspecified, so the text style's color shows through.
    fun styleOf(): SpanStyle {
        val w = if (bold) FontWeight.Bold else null
        val s = if (italic) FontStyle.Italic else null
        val td = when {
            underline && strike -> TextDecoration.combine(listOf(TextDecoration.Underline, TextDecoration.LineThrough))
            underline -> TextDecoration.Underline
            strike -> TextDecoration.LineThrough
            else -> null
        }
        val c = colorStack.lastOrNull() ?: Color.Unspecified
        return SpanStyle(color = c, fontWeight = w, fontStyle = s, textDecoration = td)
    }

    // Appends one run with the current style merged with override. The override's color replaces
    // the stacked color, while weight, style and decoration keep the base value wherever the
    // override leaves them null. With annotateTag set, the annotation holds the run's own text as
    // its item.
    fun appendStyled(text: String, override: SpanStyle? = null, annotateTag: String? = null) {
        val base = styleOf()
        val s = if (override == null) base
        else SpanStyle(
            color = override.color, // override 自带 color 优先级更高
            fontWeight = override.fontWeight ?: base.fontWeight,
            fontStyle = override.fontStyle ?: base.fontStyle,
            textDecoration = override.textDecoration ?: base.textDecoration,
            background = override.background,
        )
        // 颜色为 Unspecified 时回退到底色（base.color）
        val finalStyle = if (s.color == Color.Unspecified) s.copy(color = base.color) else s
        // The annotation is pushed before the style and popped after it, so its range covers
        // exactly the appended text.
        if (annotateTag != null) {
            b.pushStringAnnotation(annotateTag, text)
            val idx = b.pushStyle(finalStyle)
            try { b.append(text) } finally { b.pop(idx) }
            b.pop()
        } else {
            val idx = b.pushStyle(finalStyle)
            try { b.append(text) } finally { b.pop(idx) }
        }
    }

    // Every branch either consumes a marker, tag or link and continues, or falls through to the
    // next branch. The last branch consumes one character, so i always advances.
    var i = 0
    while (i < raw.length) {
        // 1. 内联颜色标记：{#RRGGBB} / {/}
        if (raw[i] == '{' && i + 1 < raw.length && raw[i + 1] == '#') {
            val end = raw.indexOf('}', i)
            // Only exactly six hex digits are accepted: for "{#FF0000}" at i=0, end=8. A shorter
            // or invalid code falls through to the later branches.
            if (end > i + 2 && end - i == 8) { // {#XXXXXX} 长度=8
                val hex = raw.substring(i + 2, end)
                val c = parseColorSafe("#$hex")
                if (c != null) {
                    colorStack.addLast(c)
                    i = end + 1
                    continue
                }
            }
        }
        // A closer pops one pushed color, and a closer on an empty stack is consumed with no
        // effect. {/} and [/color] pop the same stack, so either one closes whichever color was
        // opened last.
        if (raw.startsWith("{/}", i)) {
            if (colorStack.isNotEmpty()) colorStack.removeLast()
            i += 3
            continue
        }

        // 2. [color=...] 命名色块
        if (raw.startsWith("[color=", i)) {
            val end = raw.indexOf(']', i)
            if (end > 0) {
                // The text between "[color=" and the first following "]" goes to parseColorSafe,
                // so names, #RGB and #RRGGBB are all accepted. An unknown value falls through to
                // the later branches.
                val colorStr = raw.substring(i + 7, end)
                val c = parseColorSafe(colorStr)
                if (c != null) { colorStack.addLast(c); i = end + 1; continue }
            }
        }
        if (raw.startsWith("[/color]", i)) {
            if (colorStack.isNotEmpty()) colorStack.removeLast()
            i += 8
            continue
        }

        // 3. <u> / </u>
        if (raw.startsWith("<u>", i)) { underline = true; i += 3; continue }
        // <u> sets underline and </u> clears it rather than toggling, so a repeated opener keeps
        // underline on.
        if (raw.startsWith("</u>", i)) { underline = false; i += 4; continue }

        // 4. 弱文本标记：**粗体** *斜体* ~~删除线~~
        if (raw.startsWith("**", i)) { bold = !bold; i += 2; continue }
        if (raw.startsWith("~~", i)) { strike = !strike; i += 2; continue }
        // Reached only when "**" did not match above, so a single '*' toggles italic. An unmatched
        // marker leaves its flag on to the end of the text.
        if (raw[i] == '*') { italic = !italic; i += 1; continue }

        // 5. 标签
        if (raw[i] == '#') {
            val tm = TAG_REGEX.matchAt(raw, i)
            // A match must be longer than two characters, so "#a" alone is not a tag while "#ab"
            // and "#a#" are.
            if (tm != null && tm.value.length > 2) {
                val name = tm.groupValues[1]
                // All-digit names stay plain text, so "#123" is not a tag.
                if (name.isNotBlank() && !name.all { it.isDigit() }) {
                    if (!tags.contains(name)) tags.add(name)
                    appendStyled("#$name", override = SpanStyle(color = tagColor, fontWeight = FontWeight.Medium), annotateTag = "TAG")
                    i = tm.range.last + 1; continue
                }
            }
        }

        // 6. 链接
        if (raw[i].isLetterOrDigit()) {
            val prevCh = if (i > 0) raw[i - 1] else ' '
            val prevOk = prevCh.isLetterOrDigit() || prevCh == '.' || prevCh == '@' || prevCh == '/' || prevCh == '-'
            if (!prevOk) {
                val um = URL_REGEX.matchAt(raw, i)
                if (um != null && looksLikeUrl(um.value)) {
                    var url = um.value
                    // A link ends before the first closing bold, strike or color marker inside the match.
                    val cut = listOf("**", "~~", "[/color]").map { url.indexOf(it) }.filter { it >= 0 }.minOrNull()
                    if (cut != null) url = url.substring(0, cut)
                    var trim = 0
                    while (url.isNotEmpty() && ".,;:!?。，；：！？".contains(url.last())) {
                        url = url.dropLast(1); trim++
                    }
                    if (url.length > 3 && looksLikeUrl(url)) {
                        appendStyled(url, override = SpanStyle(color = urlColor, textDecoration = TextDecoration.Underline), annotateTag = "URL")
                        i = um.range.first + url.length; continue
                    }
                }
            }
        }

        // 7. 普通字符
        appendStyled(raw[i].toString())
        i++
    }
    // Returns the styled text and the deduplicated tag names in first-seen order.
    return b.toAnnotatedString() to tags
}

/** 宽松解析扩展色值：#RRGGBB / #RGB / 命名 (red/orange/yellow/green/blue/purple/pink/gray|grey/black/white) */
private fun parseColorSafe(s: String): Color? {
    // Named colors are matched case-insensitively after trimming; anything else must start with
    // "#".
    val t = s.trim()
    val named = mapOf(
        "red"    to Color(0xFFE53935.toInt()),
        "orange" to Color(0xFFFB8C00.toInt()),
        "yellow" to Color(0xFFFDD835.toInt()),
        "green"  to Color(0xFF43A047.toInt()),
        "blue"   to Color(0xFF1E88E5.toInt()),
        "purple" to Color(0xFF8E24AA.toInt()),
        "pink"   to Color(0xFFEC407A.toInt()),
        "gray"   to Color(0xFF757575.toInt()),
        "grey"   to Color(0xFF757575.toInt()),
        "black"  to Color(0xFF000000.toInt()),
        "white"  to Color(0xFFFFFFFF.toInt())
    )
    named[t.lowercase()]?.let { return it }
    return try {
        if (t.startsWith("#")) {
            var hex = t.substring(1)
            // Three-digit shorthand is doubled digit by digit, e.g. "f0a" becomes "ff00aa".
            if (hex.length == 3) hex = hex.map { "$it$it" }.joinToString("")
            val l = hex.toLong(16)
            // Six digits get an opaque alpha byte; any other length is used as a raw ARGB value,
            // so eight digits carry their own alpha. Unparseable hex throws and is caught as null.
            if (hex.length == 6) Color((0xFF shl 24) or l.toInt()) else Color(l.toInt())
        } else null
    } catch (_: Throwable) { null }
}

/**
 * 富文本渲染。
 * @param onClickTag 点击标签（参数：标签名不含#）
 * @param onClickUrl 点击链接（参数：链接文本）
 */
@Composable
fun RichTagText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: Int = 14,
    lineHeight: Int = 23,
    color: Color = Color.Unspecified,
    onClickTag: (String) -> Unit = {},
    onClickUrl: (String) -> Unit = {},
) {
    // The string is parsed again only when text changes; the default tag and link colors are
    // always used here.
    val built = remember(text) { buildRichText(text) }
    val anno = built.first
    // An Unspecified color falls back to the theme's onSurface, which plain runs inherit because
    // their own color is Unspecified. A tap is looked up at its character offset: a tag annotation
    // wins over a link, and a tap on plain text calls neither callback.
    ClickableText(
        text = anno,
        modifier = modifier,
        style = TextStyle(
            color = if (color == Color.Unspecified) MaterialTheme.colorScheme.onSurface else color,
            fontSize = fontSize.sp,
            lineHeight = lineHeight.sp,
        ),
        onClick = { offset ->
            val tagAnn = anno.getStringAnnotations("TAG", offset, offset).firstOrNull()
            if (tagAnn != null) onClickTag(tagAnn.item)
            else anno.getStringAnnotations("URL", offset, offset).firstOrNull()?.let { onClickUrl(it.item) }
        },
    )
}

/** 富文本包装，直接委托 RichTagText。 */
@Composable
fun TagRichText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: Int = 14,
    lineHeight: Int = 23,
    color: Color = Color.Unspecified,
    onClickTag: (String) -> Unit = {},
    onClickUrl: (String) -> Unit = {},
) = RichTagText(text, modifier, fontSize, lineHeight, color, onClickTag, onClickUrl)

/** 仅返回 AnnotatedString + 标签列表；baseColor 未使用，点击处理交给调用方。 */
fun buildTagString(raw: String, tagColor: Color = TagBlue, baseColor: Color = Color.Unspecified): Pair<AnnotatedString, List<String>> {
    val built = buildRichText(raw, tagColor)
    return built.first to built.second
}

/** 标签 chip 区（不去重）。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TagChips(tags: List<String>, modifier: Modifier = Modifier, onClickTag: (String) -> Unit) {
    // An empty list draws nothing, not even an empty row.
    if (tags.isEmpty()) return
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        tags.forEach { t ->
            // 按下反馈：按下时背景加深并缩小，松开回到原状；用 MutableInteractionSource 跟踪按压状态。
            var pressed by remember { mutableStateOf(false) }
            // Each chip keeps its own pressed flag, fed by the collector on its interaction
            // source. Indication is null on clickable, so the background and scale change are the
            // only press feedback.
            val bg by animateColorAsState(
                targetValue = if (pressed) AppColors.primary.copy(alpha = 0.26f) else AppColors.primary.copy(alpha = 0.12f),
                label = "tagBg",
            )
            val src = remember { MutableInteractionSource() }
            // Press sets the flag, and both Release and Cancel clear it, so a gesture that cancels
            // the press does not leave the chip shrunken.
            LaunchedEffect(src) {
                src.interactions.collect {
                    when (it) {
                        is PressInteraction.Press -> pressed = true
                        is PressInteraction.Release -> pressed = false
                        is PressInteraction.Cancel -> pressed = false
                    }
                }
            }
            // A corner percent of 50 rounds each chip into a pill shape.
            Text(
                text = "#$t",
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(bg)
                    .then(if (pressed) Modifier.scale(0.94f) else Modifier)
                    .clickable(interactionSource = src, indication = null) { onClickTag(t) }
                    .padding(horizontal = 11.dp, vertical = 5.dp),
                fontSize = 12.sp,
                style = TextStyle(color = AppColors.primary, fontWeight = FontWeight.Medium),
            )
        }
    }
}

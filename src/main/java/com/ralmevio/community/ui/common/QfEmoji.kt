/*
 * Provides a bottom emoji picker and a text renderer that turns known [label] tags into inline
 * images, both loading PNGs through emojiAssetPath. The panel slides up from one animated progress
 * value, which drives the offset and the backdrop fade together. A tap on the backdrop calls
 * onClose, while a tap on a cell reports its label through onPick. QfEmojiText splits text into
 * plain and emoji tokens, then builds an AnnotatedString whose placeholders map by id to
 * AsyncImage content.
 */
package com.ralmevio.community.ui.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * 表情面板与正文内联表情。
 * 面板：底部滑出动画 / 7 列格子 / 点击背景关闭。
 * 解析：[label] → emoji_qf/{label}.png。
 */

val EMOJI_LABELS = listOf(
    "生气", "愤怒", "笑哭", "色眯眯", "微笑", "大笑", "开心", "呲牙", "得意", "难过", "哭", "大哭",
    "惊恐", "害羞", "酷", "尴尬", "坏笑", "馋", "可爱", "翻白眼", "无语", "生气脸", "爆粗", "骷髅",
    "鬼", "外星人", "捂脸猴", "不敢看猴", "点赞", "鼓掌", "OK", "挥手", "合十", "肌肉", "火",
    "庆祝", "气球", "便便", "红心", "心碎", "心心", "玫瑰", "花", "星星", "睡觉", "困", "打哈欠",
    "书呆子", "羊", "狗", "猫", "猪", "蛙", "独角兽", "奶牛", "兔子", "熊猫", "企鹅", "鸟", "蜜蜂",
    "鱼", "鲸", "树", "仙人掌", "苹果", "西瓜", "披萨", "汉堡", "甜甜圈", "曲奇", "咖啡", "啤酒",
    "干杯", "蛋糕", "礼物", "火箭", "足球", "篮球", "游戏", "手机", "灯泡", "钱", "锁", "对勾",
    "叉", "感叹号", "问号", "星", "闪电", "送心", "星星眼", "亲亲", "亲吻", "调皮", "安心", "吃惊",
    "呆住", "爆炸头", "派对脸", "融化", "含泪", "可怜", "平淡", "疑惑", "担心", "微皱眉", "疲惫",
    "想睡", "挑眉", "无表情", "无口", "夹嘴", "捂嘴", "举手", "拳头", "握手", "挡手", "摇滚", "眼睛",
    "单眼", "满分", "狮子", "老虎", "马", "狐狸", "熊", "考拉", "仓鼠", "刺猬", "蝙蝠", "猫头鹰",
    "老鹰", "鸭子", "面条", "热狗", "玉米卷", "纸杯蛋糕", "巧克力", "糖果", "棒棒糖", "鸡蛋",
    "牛角包", "香蕉", "橘子", "草莓", "樱桃", "葡萄", "猕猴桃", "奖杯", "金牌", "奖章",
    "靶心", "音符", "音符们", "爆炸", "眩晕", "愤怒符号", "炸弹", "疾跑", "汗滴", "太阳脸",
    "月亮", "云", "彩虹", "水滴", "雪花", "吉他", "思考", "沉默", "小丑", "天使",
    "汽车", "出租车", "公交", "飞机", "火车", "轮船", "自行车", "摩托车", "房子", "学校",
    "医院", "银行", "酒店", "城堡", "月亮牙", "阴天", "下雨", "下雪", "电脑", "相机",
    "时钟", "钥匙", "书堆", "钢笔", "邮件", "电话", "大脑", "飞钱",
)

/**
 * Number of grid columns; the cell width comes from this count, since each cell is square through
 * aspectRatio(1f).
 */
private const val EMOJI_COLS = 7
/**
 * Duration in milliseconds of the single tween that drives both the slide and the backdrop fade.
 */
private const val EMOJI_ANIM_MS = 180

fun emojiAssetPath(label: String): String = "file:///android_asset/emoji_qf/$label.png"

@Composable
fun QfEmojiPanel(onPick: (String) -> Unit, onClose: () -> Unit) {
    val density = LocalDensity.current
    // The panel takes 40% of the screen height. For example, an 800dp screen gives a 320dp panel.
    val panelHeightDp = (LocalConfiguration.current.screenHeightDp * 0.40f).dp
    var shown by remember { mutableStateOf(false) }
    // shown starts false and flips to true after the first composition, so the animation runs from
    // 0 to 1 instead of starting fully open. Nothing in this code sets it back to false.
    LaunchedEffect(Unit) { shown = true }
    val progress by animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = tween(EMOJI_ANIM_MS),
        label = "emojiSlide",
    )
    // With indication = null and a dedicated source, backdrop taps close the panel without a
    // ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = progress * 0.18f))
            .clickable(indication = null, interactionSource = interactionSource) { onClose() },
    ) {
        // The panel's own no-op clickable consumes taps inside the panel, so they never reach the
        // backdrop's onClose.
        val panelSource = remember { MutableInteractionSource() }
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(panelHeightDp)
                .offset(y = with(density) { (panelHeightDp.toPx() * (1f - progress)).toDp() })
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(wpCardBg())
                .clickable(indication = null, interactionSource = panelSource) {},
        ) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0xFFF0F2F5)),
            )
            LazyVerticalGrid(
                columns = GridCells.Fixed(EMOJI_COLS),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp, vertical = 8.dp),
            ) {
                // Grid order follows the EMOJI_LABELS list order. Each cell remembers its own
                // interaction source.
                items(EMOJI_LABELS) { label ->
                    val cellSource = remember { MutableInteractionSource() }
                    Box(
                        modifier = Modifier
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(indication = null, interactionSource = cellSource) { onPick(label) },
                        contentAlignment = Alignment.Center,
                    ) {
                        AsyncImage(
                            model = emojiAssetPath(label),
                            contentDescription = label,
                            modifier = Modifier.fillMaxSize().padding(4.dp),
                            contentScale = ContentScale.Fit,
                        )
                    }
                }
            }
        }
    }
}

// ── 正文里内联 emoji ──
//   [爆粗]→爆粗.png（名称与 asset 文件名一致；未知标签按原文显示）

private val EMOJI_TAG = Regex("\\[([^\\[\\]\\n]{1,10})\\]")

/**
 * This is the alternate text for each inline emoji. BasicText draws the matching InlineTextContent
 * in its place.
 */
private const val EMOJI_PLACEHOLDER = "\uFFFC" // Object-replacement 字符占位

/** 把正文段落渲染成 inline emoji；末尾未闭合的 `[` 留作纯文本。图片用 emoji_qf/{label}.png。 */
@Composable
fun QfEmojiText(
    text: String,
    fontSize: TextUnit = 15.sp,
    color: Color = Color(0xFF1B1F23),
    emojiSize: TextUnit = 18.sp,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
) {
    // 按 text / emojiSize 缓存解析结果。
    val parsed = remember(text, emojiSize) {
        // Each token is either (label, "") for an emoji or (null, text) for plain text.
        val tokens = mutableListOf<Pair<String?, String>>() // Pair<emojiLabel?, plainText>
        var last = 0
        // A match whose label is not in EMOJI_LABELS is skipped without moving last. Its brackets
        // and text therefore stay inside the next plain chunk. Tags longer than 10 characters, or
        // containing brackets or newlines, never match.
        for (m in EMOJI_TAG.findAll(text)) {
            val label = m.groupValues[1]
            if (label in EMOJI_LABELS) {
                // This guard avoids an empty plain token when two emojis are adjacent or the text
                // starts with a tag.
                if (m.range.first > last) {
                    tokens += null to text.substring(last, m.range.first) // plain
                }
                tokens += label to ""
                last = m.range.last + 1
            }
        }
        // Example: "hi[微笑]x[abc]" yields plain "hi", emoji 微笑 (last becomes 6), then plain
        // "x[abc]", because "abc" is not a label.
        if (last < text.length) tokens += null to text.substring(last)
        // 构建 AnnotatedString + inlineContent 表（inlineContent lambda 是 @Composable，可调 AsyncImage）
        val contentMap = linkedMapOf<String, InlineTextContent>()
        val ann = buildAnnotatedString {
            var idx = 0
            for ((emojiLabel, plain) in tokens) {
                if (emojiLabel == null) {
                    append(plain)
                } else {
                    // Ids are sequential per emoji ("0", "1", …), so repeated labels still get
                    // distinct map keys.
                    val id = idx.toString()
                    appendInlineContent(id, EMOJI_PLACEHOLDER)
                    // The placeholder is square at emojiSize in both directions. It is centered
                    // vertically on the text line, and the image fills it with Fit scaling.
                    contentMap[id] = InlineTextContent(
                        Placeholder(emojiSize, emojiSize, PlaceholderVerticalAlign.Center),
                    ) {
                        AsyncImage(
                            model = emojiAssetPath(emojiLabel),
                            contentDescription = emojiLabel,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit,
                        )
                    }
                    idx++
                }
            }
        }
        // Only text and emojiSize key the cache, so changing color, fontSize or maxLines restyles
        // the text without re-parsing.
        ann to contentMap
    }
    BasicText(
        text = parsed.first,
        modifier = modifier,
        style = TextStyle(color = color, fontSize = fontSize, lineHeight = (fontSize * 1.45f)),
        maxLines = maxLines,
        inlineContent = parsed.second,
    )
}

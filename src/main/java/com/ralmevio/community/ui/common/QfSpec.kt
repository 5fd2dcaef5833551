/*
 * Collects the app's shared design tokens (colors, text sizes and unitless integer dimensions) in
 * one object, plus three styling helpers built on them: a gradient tab underline, an animated tab
 * label and a two-layer card shadow. The helpers read only these tokens, so changing a value here
 * restyles every caller at once. Callers turn the integer sizes into dp where they use them, as
 * the helpers below do with .dp.
 */
package com.ralmevio.community.ui.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 设计规范：颜色、字号与尺寸 token。
 */
object QfSpec {
    // ----- 颜色 -----
    val BRAND        = Color(0xFF34C759) // 品牌色
    val BRAND_DARK   = Color(0xFF229868) // 品牌色（深）
    val BRAND_LIGHT  = Color(0xFFE4F7EE) // 品牌色（浅）
    val PAGE_BG      = Color(0xFFFFFFFF) // 页面底色
    val SURFACE      = Color(0xFFFFFFFF) // 卡片底色
    val DIVIDER      = Color(0xFFECEFF2) // 分隔线
    val CHIP_BG      = Color(0xFFF8F8F8) // 话题标签底
    val TEXT_PRIMARY = Color(0xFF1B1F23) // 标题/名字
    val TEXT_SECONDARY = Color(0xFF64707D) // 描述
    val TEXT_HINT    = Color(0xFF9CA3AF) // 浅灰提示
    val NAV_UNSELECTED = Color(0xFF5F6368) // 导航未选中
    // 签名橙
    val TAB_ORANGE   = Color(0xFFF97316)

    // 按钮
    val BTN_BG       = Color(0xFFDCEBFF)
    val BTN_TEXT     = Color(0xFF3A7BD5)
    // 格子按钮
    val GRID_BTN_BG   = Color(0xFFF0F0F0)
    val GRID_BTN_TEXT = Color(0xFF555555)
    val TITLE_BLACK  = Color(0xFF111111)
    val LIKE_RED     = Color(0xFFFF4D6D)
    val AUTHOR_RED   = Color(0xFFD81E06)
    val TAB_UNSEL_COLOR = Color(0xFF666666)

    // ----- 字号（sp） -----
    const val BRAND_SP        = 26f // 品牌徽标
    /**
     * TAB_SEL_SP and TAB_UNSEL_SP are the two ends of the font-size animation in QfTabText: a tab
     * grows from 15 sp to 18 sp when selected and shrinks back when deselected.
     */
    const val SECTION_TITLE_SP = 18f // 段落标题
    const val TAB_SEL_SP      = 18f // 标签页选中
    const val TAB_UNSEL_SP    = 15f // 标签页未选中
    const val NAME_SP         = 14f // 名字/标题
    const val DESC_SP         = 12f // 次级说明
    const val CHIP_SP         = 10f // 话题标签
    const val GRID_BTN_SP     = 10f // 格子按钮
    const val GRID_NAME_SP    = 12f // 格子按钮下方作者名
    const val GRID_BTN_W      = 50  // 格子按钮宽
    const val GRID_BTN_GAP    = 5   // 按钮与作者名间距
    const val GRID_NAME_GAP   = 6   // 作者名与文字间距
    const val GRID_BTN_PAD_V  = 3   // 格子按钮上下内边距
    const val BTN_SP          = 12f // 其他按钮
    const val BTN_H           = 30  // 按钮高
    /**
     * BTN_RADIUS is exactly half of BTN_H (30 / 2 = 15), so a button of that height with this
     * corner radius has fully round ends; change both together to keep the capsule shape.
     */
    const val BTN_RADIUS      = 15  // 胶囊 半高
    const val BTN_PAD_H       = 16  // 按钮横向 padding

    const val CHIP_RADIUS     = 6

    // ----- 结构 -----
    const val TOP_ICON        = 52
    const val TOP_PAD_START   = 16
    const val TOP_PAD_END     = 10
    const val TOP_PAD_V       = 6
    /**
     * QfTabUnderline takes its width from TAB_W, not UNDERLINE_W. Both are 72, so the underline
     * spans the whole tab, but editing only UNDERLINE_W has no effect there.
     */
    const val TAB_W           = 72
    const val TAB_GAP         = 6
    const val TAB_PAD_V       = 12
    const val UNDERLINE_W     = 72
    const val UNDERLINE_OFFSET = -4

    // ----- 卡片 -----
    const val CARD_RADIUS     = 13
    const val CARD_OUTER_V    = 8   // 卡间页面底色间距
    const val CARD_OUTER_H    = 12  // 列表两侧留白
    const val CARD_INNER_H    = 14
    const val CARD_INNER_TOP  = 10
    const val CARD_INNER_BOTTOM = 12
    const val UNDERLINE_H     = 14

    // ----- 列表头部图 -----
    const val ICON_ROW        = 56
    const val ICON_ROW_RADIUS = 16
    const val ICON_GRID       = 44
    const val ICON_GRID_RADIUS = 20
    /**
     * ROW_PAD_H 16 + ICON_ROW 56 + ICON_TEXT_GAP 10 = 82, the DIVIDER_INDENT below, so dividers
     * start where row text begins; changing any of these three needs the indent updated too.
     */
    const val ICON_TEXT_GAP   = 10
    const val ROW_PAD_H       = 16  // 行左右 padding
    const val ROW_PAD_V       = 14  // 行上下 padding

    // 分割线缩进（左侧图标宽 + 文字间距）
    const val DIVIDER_INDENT  = 82

    // ----- 段落 -----
    const val SECTION_LETTER_SPACING = 0.02f
}

/**
 * 标签页选中下划线：顶部小圆角，橙色向透明橙水平渐变。
 */
@Composable
fun QfTabUnderline(modifier: Modifier = Modifier) {
    // Clipping before background keeps the gradient inside the rounded top corners. The end color
    // is TAB_ORANGE's RGB with zero alpha, so the 72 × 14 dp bar fades from solid orange on the
    // left to transparent on the right.
    Box(
        modifier = modifier
            .size(width = QfSpec.TAB_W.dp, height = QfSpec.UNDERLINE_H.dp)
            .clip(RoundedCornerShape(topStart = 1.dp, topEnd = 1.dp))
            .background(
                Brush.horizontalGradient(
                    listOf(QfSpec.TAB_ORANGE, Color(0x00F97316))
                )
            )
    )
}

/**
 * 笔触下划线：active 变为 true 时宽度从 0 沿 QfEase.PEN 画到 width，渐变同 [QfTabUnderline]。
 */
@Composable
fun QfPenUnderlineAnimated(active: Boolean, width: Dp, height: Dp) {
    val frac by animateFloatAsState(
        targetValue = if (active) 1f else 0f,
        animationSpec = tween(durationMillis = 360, easing = QfEase.PEN),
        label = "penUnderline",
    )
    Box(
        modifier = Modifier
            .size(width = width * frac, height = height)
            .clip(RoundedCornerShape(topStart = 1.dp, topEnd = 1.dp))
            .background(Brush.horizontalGradient(listOf(QfSpec.TAB_ORANGE, Color(0x00F97316))))
    )
}

/**
 * 标签页 Tab：选中为 Bold / 未选中为 Normal，
 * 颜色随之切换，字号在未选中与选中之间以 200ms 过渡。
 */
@Composable
fun QfTabText(text: String, selected: Boolean, modifier: Modifier = Modifier) {
    // When selected flips, the animation runs from the current size toward the new target over 200
    // ms, and each frame's value recomposes the Text.
    val size by animateFloatAsState(
        targetValue = if (selected) QfSpec.TAB_SEL_SP else QfSpec.TAB_UNSEL_SP,
        animationSpec = tween(200, easing = QfEase.STANDARD),
        label = "tabSize"
    )
    Text(
        text = text,
        modifier = modifier,
        fontSize = size.sp,
        color = if (selected) QfSpec.TITLE_BLACK else QfSpec.TAB_UNSEL_COLOR,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        maxLines = 1
    )
}

/**
 * 卡片柔和外阴影。
 * 用两层软投影：一层扩散 + 一层紧实的落影。
 */
fun Modifier.qfSoftShadow(cornerRadius: Int = QfSpec.CARD_RADIUS): Modifier {
    val shape = RoundedCornerShape(cornerRadius.dp)
    // Both layers share the same shape so their outlines match the card corners; Modifier.shadow
    // also clips content to that shape by default when elevation is above zero.
    return this
        .shadow(elevation = 6.dp, shape = shape,
            ambientColor = Color(0x1F000000), spotColor = Color(0x1F000000))
        .shadow(elevation = 2.dp, shape = shape,
            ambientColor = Color(0x14000000), spotColor = Color(0x14000000))
}

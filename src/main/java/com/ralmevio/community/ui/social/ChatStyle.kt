/*
 * Shared chat colours: each Start/End pair forms the two stops of one gradient, and light and dark
 * bubble bases are chosen by theme elsewhere.
 */
package com.ralmevio.community.ui.social

import androidx.compose.ui.graphics.Color

/**
 * 聊天界面的统一配色 / 渐变常量。
 * 集中定义，方便一处微调配色即可。
 */
object ChatStyle {
    // 自己消息气泡：青绿到紫色渐变
    val myBubbleStart = Color(0xFF3CC9A4)
    val myBubbleEnd = Color(0xFF6C5CE7)
    // 对方消息气泡：浅色 / 深色主题下的底色
    val otherBubbleLight = Color(0xFFF2F3F7)
    val otherBubbleDark = Color(0xFF2A2F38)
    // 红包卡片：红色渐变底 + 深红，金色为点缀
    val redStart = Color(0xFFF5573C)
    val redEnd = Color(0xFFE8362A)
    val redDeep = Color(0xFFC42B20)
    val gold = Color(0xFFFFD54F)
    val readGreen = Color(0xFF4CAF50)
}

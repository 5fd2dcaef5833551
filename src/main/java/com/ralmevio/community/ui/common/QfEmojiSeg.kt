package com.ralmevio.community.ui.common

// 一段内联渲染内容：txt=普通文字；emoji=表情（可空）
private data class QfEmojiSeg(val txt: String, val emoji: String?)

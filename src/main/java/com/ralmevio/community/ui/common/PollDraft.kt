/*
 * Immutable poll editor state that starts with two empty options; valid is recomputed on every
 * read.
 */
package com.ralmevio.community.ui.common

/** 发帖/投稿的创建投票草稿（纯 UI 状态）；至少两个非空选项且问题非空才有效。 */
data class PollDraft(val enabled: Boolean = false, val question: String = "", val options: List<String> = listOf("", "")) {
    val valid get() = enabled && question.isNotBlank() && options.count { it.isNotBlank() } >= 2
}

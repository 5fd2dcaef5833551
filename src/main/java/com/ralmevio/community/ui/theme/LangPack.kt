/*
 * Holds one language's code, display labels and its string lookup map.
 */
package com.ralmevio.community.ui.theme

data class LangPack(val code: String, val label: String, val nativeLabel: String, val map: Map<String, String>)

/** 内置语言包（第一个为默认） */
val LANG_PACKS = listOf(
    LangPack("zh", "中文", "简体中文", mapOf("chat" to "聊天", "no_message" to "暂无消息")),
    LangPack("en", "English", "English", mapOf("chat" to "Chat", "no_message" to "No messages")),
)

/** 按 ThemeState.appLang 取文案；找不到时返回 key */
fun tr(key: String): String =
    (LANG_PACKS.firstOrNull { it.code == ThemeState.appLang } ?: LANG_PACKS[0]).map[key] ?: key

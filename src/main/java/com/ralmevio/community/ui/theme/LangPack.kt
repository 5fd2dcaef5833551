/*
 * Holds one language's code, display labels and its string lookup map.
 */
package com.ralmevio.community.ui.theme

data class LangPack(val code: String, val label: String, val nativeLabel: String, val map: Map<String, String>)

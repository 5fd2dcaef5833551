/*
 * Keeps up to 12 recent keywords per scope in the "ralmevio_store" preferences. They are stored as
 * one newline-joined string under "search_history_" plus the scope, and each call reads or
 * rewrites that whole string.
 */
package com.ralmevio.community.ui.common

import android.content.Context
import android.content.SharedPreferences
import com.ralmevio.community.RalmevioApp

/** 本地最近搜索（永久保留，最多 12 个） */
object SearchHistory {
    private const val KEY_PREFIX = "search_history_"
    private const val MAX = 12

    private fun sp(ctx: Context): SharedPreferences = ctx.getSharedPreferences("ralmevio_store", Context.MODE_PRIVATE)
    private fun key(scope: String) = KEY_PREFIX + scope

    /**
     * Blank pieces are dropped, so a missing or empty value yields an empty list.
     */
    fun list(scope: String): List<String> =
        sp(RalmevioApp.context).getString(key(scope), "")
            .orEmpty()
            .split("\n")
            .filter { it.isNotBlank() }
            .take(MAX)

    fun add(scope: String, kw: String) {
        val v = kw.trim()
        if (v.isEmpty()) return
        // An existing entry is moved to the front, so entries stay unique (exact, case-sensitive).
        // With 12 stored, a new keyword drops the oldest.
        val hist = list(scope).toMutableList()
        hist.remove(v)
        hist.add(0, v)
        while (hist.size > MAX) hist.removeAt(hist.size - 1)
        sp(RalmevioApp.context).edit()
            .putString(key(scope), hist.joinToString("\n"))
            .apply()
    }

    fun remove(scope: String, kw: String) {
        val hist = list(scope).toMutableList()
        // Matches exactly, without the trimming add does.
        hist.remove(kw)
        sp(RalmevioApp.context).edit()
            .putString(key(scope), hist.joinToString("\n"))
            .apply()
    }

    fun clear(scope: String) {
        sp(RalmevioApp.context).edit().remove(key(scope)).apply()
    }
}

/*
 * Keeps appearance and language settings as Compose state, seeded from RalmevioApp.store on first
 * access to the object, so composables that read them recompose when they change. Each apply
 * method sets the state field, writes the value back to the store and increments revision.
 */
package com.ralmevio.community.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ralmevio.community.RalmevioApp

object ThemeState {
    var presetKey: String by mutableStateOf(RalmevioApp.store.themePreset)
    var darkMode: Int by mutableStateOf(RalmevioApp.store.themeDark)
    var navAlpha: Float by mutableStateOf(RalmevioApp.store.navBarAlpha)
    var navCapsule: Boolean by mutableStateOf(RalmevioApp.store.navBarCapsule)
    /**
     * Not persisted: it starts at 0 each process and counts setting changes made through the apply
     * methods.
     */
    var revision: Int by mutableStateOf(0)
    var fontFamily: String by mutableStateOf(RalmevioApp.store.fontFamily)   // 当前字体 key
    var appLang: String   by mutableStateOf(RalmevioApp.store.appLang)       // 当前语言 key

    fun applyTheme(key: String) {
        presetKey = key
        RalmevioApp.store.themePreset = key
        revision++
    }
    fun applyDark(mode: Int) {
        darkMode = mode
        RalmevioApp.store.themeDark = mode
        revision++
    }
    fun applyNavAlpha(v: Float) {
        navAlpha = v
        RalmevioApp.store.navBarAlpha = v
        revision++
    }
    fun applyNavCapsule(v: Boolean) {
        navCapsule = v
        RalmevioApp.store.navBarCapsule = v
        revision++
    }
    fun applyFont(key: String) {                  // 改字体
        fontFamily = key
        RalmevioApp.store.fontFamily = key
        revision++
    }
    fun applyLang(code: String) {                 // 改语言
        appLang = code
        RalmevioApp.store.appLang = code
        revision++
    }

    /**
     * Falls back to the first preset when presetKey matches none, such as an unknown stored key;
     * THEME_PRESETS must be non-empty.
     */
    val current: ThemePreset
        get() = THEME_PRESETS.firstOrNull { it.key == presetKey } ?: THEME_PRESETS[0]
}

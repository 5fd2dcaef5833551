/*
 * Wraps one private preference file for account and display settings. Each getter is paired with a
 * setter that saves through apply() without waiting for the write. The token is the exception: it
 * is read and written on RalmevioApp.store instead of this file, and logout() clears both.
 */
package com.ralmevio.community.core

import android.content.Context
import android.content.SharedPreferences

import com.ralmevio.community.RalmevioApp

/** 全局本地存储 */
object Prefs {
    private const val NAME = "ralmevio_prefs"
    private fun sp(c: Context): SharedPreferences =
        c.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * Missing values read as empty strings, never null, so callers test emptiness.
     */
    // token 与 Compose 端共用一个存储（RalmevioApp.store），两边登录互相可见
    fun token(c: Context) = RalmevioApp.store.token ?: ""
    fun setToken(c: Context, t: String) { RalmevioApp.store.token = t }
    fun username(c: Context) = sp(c).getString("username", "") ?: ""
    fun setUsername(c: Context, u: String) { sp(c).edit().putString("username", u).apply() }
    fun nickname(c: Context) = sp(c).getString("nickname", "") ?: ""
    fun setNickname(c: Context, n: String) { sp(c).edit().putString("nickname", n).apply() }
    /**
     * With no stored id this returns 0, so storing 0 cannot be told apart from never storing an
     * id.
     */
    fun userId(c: Context) = sp(c).getInt("uid", 0)
    fun setUserId(c: Context, id: Int) { sp(c).edit().putInt("uid", id).apply() }
    fun avatar(c: Context) = sp(c).getString("avatar", "") ?: ""
    fun setAvatar(c: Context, a: String) { sp(c).edit().putString("avatar", a).apply() }

    // 个人效果
    fun chatBg(c: Context) = sp(c).getString("chat_bg", "") ?: ""
    fun setChatBg(c: Context, v: String) { sp(c).edit().putString("chat_bg", v).apply() }
    fun nameColor(c: Context) = sp(c).getString("name_color", "") ?: ""
    fun setNameColor(c: Context, v: String) { sp(c).edit().putString("name_color", v).apply() }
    fun textEffect(c: Context) = sp(c).getString("text_effect", "") ?: ""
    fun setTextEffect(c: Context, v: String) { sp(c).edit().putString("text_effect", v).apply() }
    /**
     * Unlike the counters beside it, level reads as 1 when unset, while exp starts at 0.
     */
    fun level(c: Context) = sp(c).getInt("level", 1)
    fun setLevel(c: Context, v: Int) { sp(c).edit().putInt("level", v).apply() }
    fun exp(c: Context) = sp(c).getInt("exp", 0)
    fun setExp(c: Context, v: Int) { sp(c).edit().putInt("exp", v).apply() }

    /**
     * Reads false until setDisclaimerAccepted stores true, and logout leaves this flag as it is.
     */
    fun disclaimerAccepted(c: Context) = sp(c).getBoolean("disclaimer", false)
    fun setDisclaimerAccepted(c: Context, v: Boolean) { sp(c).edit().putBoolean("disclaimer", v).apply() }

    fun logout(c: Context) {
        RalmevioApp.store.clear()
        // Only the four account keys are removed. Chat background, name colour, text effect, level
        // and exp stay, so the next login on this device reads the same values.
        sp(c).edit().remove("username").remove("nickname").remove("uid").remove("avatar").apply()
    }
}

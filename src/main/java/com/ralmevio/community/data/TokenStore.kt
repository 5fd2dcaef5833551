/*
 * Keeps session and preference values in one private SharedPreferences file; each property reads
 * its key on every get and writes it with apply on every set, so nothing is cached here. The token
 * and current-user JSON make up the session. restoreCurrentAccount swaps both in from the saved
 * account list, and clear drops just those two.
 */
package com.ralmevio.community.data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 简单的 SharedPreferences 会话管理
 */
class TokenStore(context: Context) {

    /**
     * Every property shares this one file, so each key name below must stay distinct.
     */
    private val sp = context.getSharedPreferences("ralmevio_store", Context.MODE_PRIVATE)

    var token: String?
        get()      = sp.getString("token", null)
        set(v)     = sp.edit().putString("token", v).apply()

    /** 当前登录用户的 JSON 快照 */
    var currentUserJson: String?
        get()      = sp.getString("current_user", null)
        set(v)     = sp.edit().putString("current_user", v).apply()

    /** 账号列表 JSON */
    var accountListJson: String?
        get()      = sp.getString("account_list", null)
        set(v)     = sp.edit().putString("account_list", v).apply()

    /** VIP 背景 key */
    var vipBg: String
        get()      = sp.getString("vip_bg", "") ?: ""
        set(v)     = sp.edit().putString("vip_bg", v).apply()

    /** 图片缓存开关（默认开启） */
    var imageCacheEnabled: Boolean
        get()      = sp.getBoolean("img_cache", true)
        set(v)     = sp.edit().putBoolean("img_cache", v).apply()

    /**
     * 上次同步时间戳，默认为 0。
     */
    var lastSync: Long
        get()      = sp.getLong("last_sync", 0L)
        set(v)     = sp.edit().putLong("last_sync", v).apply()

    // ── 外观设置（ThemeState 读写） ──
    /** 主题预设 key；空串或未知 key 即第一个预设 */
    var themePreset: String
        get()      = sp.getString("theme_preset", "") ?: ""
        set(v)     = sp.edit().putString("theme_preset", v).apply()

    /** 深色模式：0 跟随系统，1 浅色，2 深色 */
    var themeDark: Int
        get()      = sp.getInt("theme_dark", 0)
        set(v)     = sp.edit().putInt("theme_dark", v).apply()

    /** 底栏不透明度 0..1 */
    var navBarAlpha: Float
        get()      = sp.getFloat("nav_bar_alpha", 1f)
        set(v)     = sp.edit().putFloat("nav_bar_alpha", v).apply()

    /** 底栏胶囊样式 */
    var navBarCapsule: Boolean
        get()      = sp.getBoolean("nav_bar_capsule", false)
        set(v)     = sp.edit().putBoolean("nav_bar_capsule", v).apply()

    /** 字体 key；空串为系统字体 */
    var fontFamily: String
        get()      = sp.getString("font_family", "") ?: ""
        set(v)     = sp.edit().putString("font_family", v).apply()

    /** 界面语言 code */
    var appLang: String
        get()      = sp.getString("app_lang", "zh") ?: "zh"
        set(v)     = sp.edit().putString("app_lang", v).apply()

    /** 通知提醒开关（默认开启） */
    var notifyEnabled: Boolean
        get()      = sp.getBoolean("notify", true)
        set(v)     = sp.edit().putBoolean("notify", v).apply()

    /**
     * A stored empty string counts as logged out, the same as no token.
     */
    val isLoggedIn: Boolean get() = !token.isNullOrEmpty()

    /**
     * 切换到账号列表里保存的账号：列表项是 {id, username, nickname, avatar, token}
     * （ui/auth 登录时写入），token 与当前用户快照都换成它的；找不到该 id 时不变。
     */
    fun restoreCurrentAccount(id: Int) {
        // A missing list or any parse failure returns early and leaves the token and user
        // unchanged.
        val list = runCatching {
            Gson().fromJson<List<Map<String, String>>>(accountListJson ?: return,
                object : TypeToken<List<Map<String, String>>>() {}.type)
        }.getOrNull() ?: return
        // Compares as strings, so id 7 matches an entry whose id is "7"; on duplicates the first
        // one wins.
        val entry = list.firstOrNull { it["id"] == id.toString() } ?: return
        token = entry["token"]
        // The snapshot is the entry without its token, so the token never appears in the user
        // JSON.
        currentUserJson = Gson().toJson(entry - "token")
    }

    /**
     * Only the session keys go; the account list, vipBg and appearance settings stay.
     */
    fun clear() {
        sp.edit()
            .remove("token")
            .remove("current_user")
            .apply()
    }
}

/*
 * Keeps the saved accounts as one JSON array string under the key "list" in the private "accounts"
 * preferences file. Every call reads the whole array again, builds a new copy and writes it back
 * with apply, so no state is held in memory. Entries are matched only by their "username" field.
 * upsert applies no limit of its own, and canAdd answers the limit question separately.
 */
package com.ralmevio.community.core

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONObject

// 多账号仓库
// 普通用户最多保存 2 个账号; 有 VIP 账号时无限
object AccountStore {
    private fun sp(c: Context) = c.getSharedPreferences("accounts", Context.MODE_PRIVATE)
    fun list(ctx: Context): JSONArray {
        // A stored value that cannot be parsed reads as an empty array instead of throwing, so
        // corrupt data looks like no saved accounts.
        return try { JSONArray(sp(ctx).getString("list", "[]")) } catch (e: Exception) { return JSONArray() }
    }
    fun count(ctx: Context): Int = list(ctx).length()
    /**
     * An entry with a matching username is replaced where it stands, so its position is kept. With
     * no match, the new entry goes at the end. If the list holds the same username twice, both
     * entries are replaced.
     */
    fun upsert(ctx: Context, username: String, nickname: String, token: String, isVip: Boolean) {
        val arr = list(ctx)
        val out = JSONArray()
        var replaced = false
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            if (o.optString("username") == username) {
                out.put(JSONObject().put("username", username).put("nickname", nickname).put("token", token).put("isVip", isVip))
                replaced = true
            } else out.put(o)
        }
        if (!replaced) out.put(JSONObject().put("username", username).put("nickname", nickname).put("token", token).put("isVip", isVip))
        sp(ctx).edit().putString("list", out.toString()).apply()
    }
    fun remove(ctx: Context, username: String) {
        val arr = list(ctx)
        val out = JSONArray()
        for (i in 0 until arr.length()) if (arr.getJSONObject(i).optString("username") != username) out.put(arr.getJSONObject(i))
        sp(ctx).edit().putString("list", out.toString()).apply()
    }
    fun canAdd(ctx: Context, addingIsVip: Boolean): Boolean {
        if (addingIsVip) return true
        // 已有 VIP 账号 → 无限制添加普通账号
        val arr = list(ctx)
        for (i in 0 until arr.length()) if (arr.getJSONObject(i).optBoolean("isVip", false)) return true
        // With no VIP entry saved, 1 account gives true and 2 give false.
        return arr.length() < 2
    }
}

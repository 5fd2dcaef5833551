/*
 * Remembers hidden message ids as strings in a private preference set. hide() adds an id, and
 * isHidden() checks whether an id is in the set.
 */
package com.ralmevio.community.core

import android.content.Context

/** 本地“仅自己删除消息”：记录在本地。 */
object LocalMsgDelete {
    private fun sp(c: Context) = c.getSharedPreferences("local_msg_del", Context.MODE_PRIVATE)
    fun hide(ctx: Context, msgId: Int) {
        // The set is copied first because the set returned by getStringSet must not be modified.
        val s = sp(ctx).getStringSet("ids", mutableSetOf())!!.toMutableSet()
        s.add(msgId.toString())
        sp(ctx).edit().putStringSet("ids", s).apply()
    }
    fun isHidden(ctx: Context, msgId: Int): Boolean =
        sp(ctx).getStringSet("ids", mutableSetOf())!!.contains(msgId.toString())
}

/*
 * Stores titled, dated events as one JSON array in events.json under the app's files directory,
 * and rewrites the whole file on every change.
 */
package com.ralmevio.community.ui.pages

import android.content.Context

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

object EventStore {
    private fun file(ctx: Context) = File(ctx.filesDir, "events.json")
    /**
     * A missing or unparseable file yields an empty array, so the next add overwrites a corrupt
     * file.
     */
    fun list(ctx: Context): JSONArray = try { if (file(ctx).exists()) JSONArray(file(ctx).readText()) else JSONArray() } catch (e: Exception) { JSONArray() }
    fun add(ctx: Context, title: String, date: String) {
        try { val a = list(ctx); a.put(JSONObject().put("id", System.currentTimeMillis().toString()).put("title", title).put("date", date)); file(ctx).writeText(a.toString()) } catch (_: Exception) {}
    }
    fun remove(ctx: Context, id: String) {
        // Drops every entry whose id matches; ids are creation milliseconds, so two events added
        // in the same millisecond are removed together.
        try { val a = list(ctx); val n = JSONArray(); for (i in 0 until a.length()) if (a.getJSONObject(i).optString("id") != id) n.put(a.getJSONObject(i)); file(ctx).writeText(n.toString()) } catch (_: Exception) {}
    }
}

/*
 * Keeps diaries as one JSON array in a private app file. save reads the whole array, appends an
 * entry stamped with the current local time and rewrites the file, and load returns the array.
 */
package com.ralmevio.community.ui

import android.content.Context

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/** 本地日记暂存（文件存储） */
object LocalDiary {
    private fun file(ctx: Context) = File(ctx.filesDir, "local_diaries.json")

    fun save(ctx: Context, title: String, content: String, mood: String, date: String, images: List<String>): Boolean {
        return try {
            // If the file exists but is not a valid array, parsing throws, so save returns false
            // and load returns an empty array.
            val arr = if (file(ctx).exists()) JSONArray(file(ctx).readText()) else JSONArray()
            val obj = JSONObject().put("title", title).put("content", content).put("mood", mood)
                .put("diary_date", date)
                .put("created_at", SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date()))
            val ja = JSONArray(); for (i in images) ja.put(i); obj.put("images", ja)
            arr.put(obj); file(ctx).writeText(arr.toString()); true
        } catch (_: Exception) { false }
    }

    fun load(ctx: Context): JSONArray = try {
        if (file(ctx).exists()) JSONArray(file(ctx).readText()) else JSONArray()
    } catch (_: Exception) { JSONArray() }
}

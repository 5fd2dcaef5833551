package com.ralmevio.community.ui

import com.ralmevio.community.core.Api

import org.json.JSONArray

internal class PollResponseHandler(private val activity: ChatRoomActivity) : (Api.Resp?) -> Unit {
    override fun invoke(r: Api.Resp?) {
        // A failed poll leaves the shown messages as they are; the next poll tries again. A null
        // body or unparsable body becomes an empty array rather than throwing.
        if (r?.ok() != true) return
        val arr = try { JSONArray(r.body ?: "[]") } catch (e: Exception) { JSONArray() }
        // Re-render only when the newest message id has changed
        val newLast = if (arr.length() > 0) arr.getJSONObject(arr.length()-1).optInt("id", -1) else -1
        // An empty array gives -1, so it re-renders only if lastMsgId is not already -1.
        if (newLast != activity.lastMsgId) activity.render(arr)
    }
}

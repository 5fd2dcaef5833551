/*
 * 桩服务（stand-in）：动态、评论、点赞、频道、搜索路由的替身实现，不是真实后端。
 * Stand-in routes for moments, comments, likes, channels and joins, and search.
 */
package com.ralmevio.stub

@Suppress("UNCHECKED_CAST")
fun MutableMap<String, Any?>.ids(key: String) = getOrPut(key) { mutableSetOf<Int>() } as MutableSet<Int>

/** 动态 JSON（MomentOut），按查看者计算 liked */
fun StubServer.momentOut(m: MutableMap<String, Any?>, viewer: User?): Map<String, Any?> {
    val u = users[m["user_id"]]
    val likes = m.ids("likes")
    val cs = table("comments").values.filter { it["moment_id"] == m["id"] }
    val ch = table("channels")[m["channel_id"]]
    return linkedMapOf("id" to m["id"], "title" to m["title"], "content" to m["content"], "images" to m["images"],
        "videos" to m["videos"], "status" to m["status"], "created_at" to m["created_at"], "user_id" to m["user_id"],
        "nickname" to u?.nickname.orEmpty(), "username" to u?.username.orEmpty(), "avatar" to u?.avatar.orEmpty(),
        "comment_count" to cs.size, "like_count" to likes.size, "liked" to (viewer?.id in likes),
        "level" to (u?.level ?: 1), "level_effect" to effectOf(u?.level ?: 1), "channel_id" to m["channel_id"],
        "channel_name" to (ch?.get("name") ?: ""), "is_vip" to (u?.isVip == true), "comments" to emptyList<Any>())
}

/** 评论 JSON（CommentOut），回复挂在顶层评论下 */
fun StubServer.commentOut(c: MutableMap<String, Any?>, viewer: User?, withReplies: Boolean = true): Map<String, Any?> {
    val u = users[c["user_id"]]
    val likes = c.ids("likes")
    val replies = if (!withReplies) emptyList() else
        table("comments").values.filter { it["parent_id"] == c["id"] }.map { commentOut(it, viewer, false) }
    return linkedMapOf("id" to c["id"], "content" to c["content"], "created_at" to c["created_at"],
        "user_id" to c["user_id"], "nickname" to u?.nickname.orEmpty(), "username" to u?.username.orEmpty(),
        "avatar" to u?.avatar.orEmpty(), "parent_id" to c["parent_id"], "like_count" to likes.size,
        "liked" to (viewer?.id in likes), "level" to (u?.level ?: 1), "level_effect" to effectOf(u?.level ?: 1),
        "is_vip" to (u?.isVip == true), "replies" to replies)
}

/** 频道 JSON（Channel） */
fun StubServer.channelOut(c: MutableMap<String, Any?>, viewer: User?): Map<String, Any?> {
    val members = c.ids("members")
    return c.filterKeys { it != "members" } + mapOf("member_count" to members.size, "joined" to (viewer?.id in members),
        "owner_name" to users[c["owner_id"]]?.nickname.orEmpty(),
        "post_count" to table("moments").values.count { it["channel_id"] == c["id"] && it["status"] == "approved" })
}

internal fun StubServer.momentRoutes() {
    val moments = table("moments"); val comments = table("comments"); val channels = table("channels")
    /** 新的在前，分页 */
    fun Call.page(rows: List<MutableMap<String, Any?>>, defLimit: Int) =
        rows.sortedByDescending { it["id"] as Int }.drop(qi("offset", 0)).take(qi("limit", defLimit)).map { momentOut(it, meOrNull) }
    fun visible() = moments.values.filter { it["status"] == "approved" }
    fun hit(m: Map<String, Any?>, q: String) = q.isNotBlank() && (m["title"].toString().contains(q, true) || m["content"].toString().contains(q, true))

    route("GET api/moments") { page(visible(), 20) }
    route("GET api/moments/mine") { page(moments.values.filter { it["user_id"] == me.id }, 20) }
    route("GET api/moments/liked") { page(visible().filter { me.id in it.ids("likes") }, 30) }
    route("GET api/moments/channel/{cid}") { page(visible().filter { it["channel_id"] == p("cid") }, 20) }
    // 详情带上全部评论（平铺，回复以 parent_id 标出），即 MomentOut.comments
    route("GET api/moments/{id}") {
        momentOut(row("moments", p("id")), meOrNull) + ("comments" to comments.values.filter { it["moment_id"] == p("id") }.map { commentOut(it, meOrNull, false) })
    }
    route("POST api/moments") {
        val content = s("content").trim()
        val images = list("images"); val videos = list("videos")
        if (content.isEmpty() && images.isEmpty() && videos.isEmpty()) throw HttpErr(400, "内容不能为空")
        val cid = i("channel_id")
        if (cid != 0 && channels[cid] == null) throw HttpErr(404, "频道不存在")
        val m = insert("moments", mapOf("user_id" to me.id, "title" to s("title"), "content" to content, "images" to images,
            "videos" to videos, "channel_id" to cid, "status" to "approved"))
        gainExp(me, "post")
        momentOut(m, me)
    }
    route("DELETE api/moments/{id}") {
        val m = row("moments", p("id"))
        if (m["user_id"] != me.id && !me.isAdmin) throw HttpErr(403, "只能删除自己的动态")
        moments.remove(p("id")); comments.values.removeAll { it["moment_id"] == p("id") }
        mapOf("ok" to true, "msg" to "已删除")
    }
    route("POST api/moments/{id}/like") {
        val m = row("moments", p("id")); val likes = m.ids("likes")
        val liked = likes.add(me.id) || !likes.remove(me.id)
        if (liked) { notify(m["user_id"] as Int, "moment_like", me, "赞了你的动态", momentId = p("id")); gainExp(me, "like") }
        mapOf("liked" to liked, "like_count" to likes.size)
    }
    route("GET api/moments/{id}/comments") {
        row("moments", p("id"))
        comments.values.filter { it["moment_id"] == p("id") && it["parent_id"] == null }.map { commentOut(it, meOrNull) }
    }
    route("POST api/moments/{id}/comments") {
        val m = row("moments", p("id"))
        val content = s("content").trim()
        if (content.isEmpty()) throw HttpErr(400, "评论不能为空")
        val parent = sOrNull("parent_id")?.toDouble()?.toInt()?.let { row("comments", it) }
        // 回复的回复挂到顶层评论下
        val top = parent?.let { it["parent_id"] ?: it["id"] }
        val c = insert("comments", mapOf("moment_id" to p("id"), "user_id" to me.id, "content" to content, "parent_id" to top))
        notify(m["user_id"] as Int, "comment", me, content, momentId = p("id"), commentId = c["id"] as Int)
        parent?.let { notify(it["user_id"] as Int, "reply", me, content, momentId = p("id"), commentId = c["id"] as Int) }
        gainExp(me, "comment")
        commentOut(c, me)
    }
    route("DELETE api/moments/comments/{cid}") {
        val c = row("comments", p("cid"))
        val owner = moments[c["moment_id"]]?.get("user_id")
        if (c["user_id"] != me.id && owner != me.id && !me.isAdmin) throw HttpErr(403, "只能删除自己的评论")
        comments.values.removeAll { it["id"] == c["id"] || it["parent_id"] == c["id"] }
        mapOf("ok" to true, "msg" to "已删除")
    }
    route("POST api/moments/comments/{cid}/like") {
        val c = row("comments", p("cid")); val likes = c.ids("likes")
        val liked = likes.add(me.id) || !likes.remove(me.id)
        if (liked) notify(c["user_id"] as Int, "comment_like", me, "赞了你的评论", momentId = c["moment_id"] as Int, commentId = p("cid"))
        mapOf("liked" to liked, "like_count" to likes.size)
    }

    // ── 频道 ──
    route("GET api/channels") {
        val q = q("q")
        channels.values.filter { it["status"] == "approved" && (q.isBlank() || it["name"].toString().contains(q, true)) }.map { channelOut(it, meOrNull) }
    }
    route("GET api/channels/joined") { channels.values.filter { me.id in it.ids("members") }.map { channelOut(it, me) } }
    route("GET api/channels/mine") { channels.values.filter { it["owner_id"] == me.id }.map { channelOut(it, me) } }
    route("GET api/channels/{cid}") { channelOut(row("channels", p("cid")), meOrNull) }
    route("POST api/channels") {
        val name = s("name").trim()
        if (name.isEmpty()) throw HttpErr(400, "频道名不能为空")
        if (channels.values.any { it["name"] == name }) throw HttpErr(400, "频道名已存在")
        // 替身无审核后台：新频道直接通过，创建者自动加入
        val c = insert("channels", mapOf("name" to name, "intro" to s("intro"), "image" to s("image"), "owner_id" to me.id,
            "status" to "approved", "members" to mutableSetOf(me.id)))
        channelOut(c, me)
    }
    route("POST api/channels/{cid}/join") {
        val members = row("channels", p("cid")).ids("members")
        val joined = members.add(me.id) || !members.remove(me.id)
        mapOf("ok" to true, "joined" to joined)
    }
    route("POST api/channels/{cid}/avatar") {
        val c = row("channels", p("cid"))
        if (c["owner_id"] != me.id) throw HttpErr(403, "只有频道主可以修改头像")
        c["image"] = store("channels", file())
        channelOut(c, me)
    }
    route("GET api/channels/{cid}/search") { page(visible().filter { it["channel_id"] == p("cid") && hit(it, q("q")) }, 30) }

    // ── 搜索 ──
    route("GET api/search/moments") { page(visible().filter { hit(it, q("q")) }, 30) }
    route("GET api/search/channels") {
        channels.values.filter { it["status"] == "approved" && it["name"].toString().contains(q("q"), true) && q("q").isNotBlank() }
            .drop(qi("offset", 0)).take(qi("limit", 30)).map { channelOut(it, meOrNull) }
    }
}

/*
 * 桩服务（stand-in）：好友、聊天、黑名单、置顶、关注、主页、私信、红包、举报、通知路由的替身实现，不是真实后端。
 * Stand-in routes for friends, chat, blacklist, pins, follows, user pages, private messages,
 * red packets, reports and notifications.
 */
package com.ralmevio.stub

fun between(a: Int, b: Int, r: Map<String, Any?>) = (r["from"] == a && r["to"] == b) || (r["from"] == b && r["to"] == a)
fun StubServer.isFriend(a: Int, b: Int) = table("friend_reqs").values.any { it["status"] == "accepted" && between(a, b, it) }
/** 好友状态：accepted / pending（我发出）/ incoming（对方发来）/ 空 */
fun StubServer.friendStatus(a: Int, b: Int) = table("friend_reqs").values.let { reqs -> when {
    isFriend(a, b) -> "accepted"
    reqs.any { it["status"] == "pending" && it["from"] == a && it["to"] == b } -> "pending"
    reqs.any { it["status"] == "pending" && it["from"] == b && it["to"] == a } -> "incoming"
    else -> ""
} }
/** 等级信息 JSON（UserLevelOut） */
fun StubServer.levelOut(u: User, viewer: User?) = linkedMapOf("id" to u.id, "username" to u.username, "nickname" to u.nickname,
    "avatar" to u.avatar, "exp" to u.exp, "level" to u.level, "level_effect" to effectOf(u.level), "name_color" to u.nameColor,
    "text_effect" to u.textEffect, "next_exp" to expFor(u.level + 1), "can_video" to (u.level >= 3 || u.isVip),
    "is_friend" to (viewer != null && isFriend(viewer.id, u.id)), "friend_status" to (viewer?.let { friendStatus(it.id, u.id) } ?: ""))

/** 聊天与好友 */
internal fun StubServer.chatRoutes() {
    val reqs = table("friend_reqs"); val msgs = table("chat_msgs")
    val blacklist = mutableMapOf<Int, MutableSet<Int>>(); val pins = mutableMapOf<Int, MutableSet<Int>>()
    fun Call.blocks() = blacklist.getOrPut(me.id) { linkedSetOf() }
    fun Call.pinned() = pins.getOrPut(me.id) { linkedSetOf() }
    fun unreadFrom(me: Int, peer: Int?) = msgs.values.count { it["to"] == me && (peer == null || it["from"] == peer) && it["is_read"] == false }
    fun msgOut(m: Map<String, Any?>): Map<String, Any?> {
        val u = users[m["from"]]
        return linkedMapOf("id" to m["id"], "sender_id" to m["from"], "receiver_id" to m["to"], "kind" to m["kind"],
            "content" to (if (m["is_recalled"] == true) "" else m["content"]), "is_read" to m["is_read"],
            "is_recalled" to m["is_recalled"], "created_at" to m["created_at"], "sender_name" to u?.nickname.orEmpty(),
            "sender_username" to u?.username.orEmpty(), "sender_avatar" to u?.avatar.orEmpty(), "sender_level" to (u?.level ?: 1),
            "sender_effect" to effectOf(u?.level ?: 1), "sender_is_vip" to (u?.isVip == true))
    }
    fun Call.send(to: User, kind: String, content: String): Map<String, Any?> {
        if (to.id == me.id) throw HttpErr(400, "不能给自己发消息")
        if (blacklist[to.id]?.contains(me.id) == true) throw HttpErr(403, "对方已将你拉黑")
        if (content.isBlank()) throw HttpErr(400, "消息不能为空")
        return msgOut(insert("chat_msgs", mapOf("from" to me.id, "to" to to.id, "kind" to kind, "content" to content,
            "is_read" to false, "is_recalled" to false)))
    }

    route("GET api/chat/friends") {
        users.values.filter { it.id != me.id && isFriend(me.id, it.id) }.map { card(it) + mapOf("unread" to unreadFrom(me.id, it.id)) }
    }
    route("GET api/chat/friend/requests") {
        reqs.values.filter { it["to"] == me.id && it["status"] == "pending" }.mapNotNull { r ->
            users[r["from"]]?.let { card(it) + mapOf("id" to r["id"], "user_id" to it.id, "message" to r["message"], "created_at" to r["created_at"]) }
        }
    }
    route("POST api/chat/friend/request") {
        val to = userByName(s("username").trim()) ?: throw HttpErr(404, "用户不存在")
        if (to.id == me.id) throw HttpErr(400, "不能添加自己")
        when (friendStatus(me.id, to.id)) {
            "accepted" -> throw HttpErr(400, "你们已经是好友")
            "pending" -> throw HttpErr(400, "已发送过申请，等待对方同意")
            // 对方也申请过我：直接成为好友
            "incoming" -> { reqs.values.first { it["from"] == to.id && it["to"] == me.id && it["status"] == "pending" }["status"] = "accepted"; return@route mapOf("ok" to true, "msg" to "已成为好友") }
        }
        insert("friend_reqs", mapOf("from" to me.id, "to" to to.id, "message" to s("message"), "status" to "pending"))
        notify(to.id, "friend_request", me, "请求添加你为好友")
        mapOf("ok" to true, "msg" to "申请已发送")
    }
    for (verb in listOf("accept", "reject")) route("POST api/chat/friend/$verb/{id}") {
        val r = row("friend_reqs", p("id"))
        if (r["to"] != me.id || r["status"] != "pending") throw HttpErr(404, "申请不存在")
        r["status"] = if (verb == "accept") "accepted" else "rejected"
        mapOf("ok" to true, "msg" to if (verb == "accept") "已同意" else "已拒绝")
    }
    route("GET api/chat/conversations") {
        msgs.values.filter { it["from"] == me.id || it["to"] == me.id }.groupBy { if (it["from"] == me.id) it["to"] as Int else it["from"] as Int }
            .mapNotNull { (peer, list) ->
                val u = users[peer] ?: return@mapNotNull null
                val last = list.maxBy { it["id"] as Int }
                peer to linkedMapOf("peer_id" to peer, "peer_username" to u.username, "peer_nickname" to u.nickname,
                    "peer_avatar" to u.avatar, "peer_level" to u.level, "last_kind" to last["kind"],
                    "last_content" to (if (last["is_recalled"] == true) "[已撤回]" else last["content"]),
                    "last_at" to last["created_at"], "unread" to unreadFrom(me.id, peer), "last_id" to last["id"])
            }.sortedWith(compareByDescending<Pair<Int, Map<String, Any?>>> { it.first in pinned() }.thenByDescending { it.second["last_id"] as Int })
            .map { it.second }
    }
    route("GET api/chat/blacklist") { blocks().mapNotNull { users[it] }.map { mapOf("id" to it.id, "username" to it.username, "nickname" to it.nickname, "avatar" to it.avatar) } }
    route("POST api/chat/blacklist/{uid}") { user(p("uid")); blocks().add(p("uid")); mapOf("ok" to true, "blocked" to true) }
    route("DELETE api/chat/blacklist/{uid}") { blocks().remove(p("uid")); mapOf("ok" to true, "blocked" to false) }
    route("GET api/chat/pins") { mapOf("pins" to pinned().toList()) }
    route("POST api/chat/pins/{uid}") { user(p("uid")); pinned().add(p("uid")); mapOf("ok" to true, "pinned" to true) }
    route("DELETE api/chat/pins/{uid}") { pinned().remove(p("uid")); mapOf("ok" to true, "pinned" to false) }
    route("GET api/chat/messages/{peerId}") {
        val peer = p("peerId"); val before = qi("before_id", 0)
        val list = msgs.values.filter { between(me.id, peer, it) && (before <= 0 || (it["id"] as Int) < before) }.takeLast(qi("limit", 100))
        val out = list.map(::msgOut)
        list.filter { it["to"] == me.id }.forEach { it["is_read"] = true }
        out
    }
    route("POST api/chat/send") {
        val to = sOrNull("receiver_username")?.let { userByName(it) } ?: users[i("receiver_id")] ?: throw HttpErr(404, "用户不存在")
        send(to, s("kind", "text"), s("content"))
    }
    route("POST api/chat/forward/{msgId}") {
        val m = row("chat_msgs", p("msgId"))
        if (m["from"] != me.id && m["to"] != me.id || m["is_recalled"] == true) throw HttpErr(404, "消息不存在")
        val to = sOrNull("receiver_username")?.let { userByName(it) } ?: users[i("receiver_id")] ?: throw HttpErr(404, "用户不存在")
        send(to, m["kind"] as String, m["content"] as String)
    }
    route("POST api/chat/recall/{msgId}") {
        val m = row("chat_msgs", p("msgId"))
        if (m["from"] != me.id) throw HttpErr(403, "只能撤回自己的消息")
        m["is_recalled"] = true
        mapOf("ok" to true, "msg" to "已撤回")
    }
    route("GET api/chat/unread_total") { mapOf("unread" to unreadFrom(me.id, null)) }
    route("GET api/chat/user/{username}") { levelOut(userByName(ps("username")) ?: throw HttpErr(404, "用户不存在"), meOrNull) }
    route("GET api/chat/search") {
        val q = q("q").trim()
        if (q.isEmpty()) emptyList() else users.values.filter { it.username.contains(q, true) || it.nickname.contains(q, true) || it.id.toString() == q }.map { levelOut(it, meOrNull) }
    }
}

/** 关注、主页、举报、私信、红包、通知 */
internal fun StubServer.socialRoutes() {
    val pms = table("pms"); val notes = table("notifications"); val packets = table("red_packets")
    fun pmOut(m: Map<String, Any?>) = m.filterKeys { it in setOf("id", "sender_id", "receiver_id", "content", "is_read", "created_at") }
    fun Call.followers(u: User) = users.values.filter { u.id in it.following }
    fun packetOut(r: Map<String, Any?>, viewer: User): Map<String, Any?> {
        val s = users[r["sender_id"]]
        return r + mapOf("sender_name" to s?.nickname.orEmpty(), "sender_avatar" to s?.avatar.orEmpty(),
            "can_open" to (r["status"] == "pending" && r["receiver_id"] == viewer.id), "balance" to viewer.coinCents / 100.0)
    }
    fun Call.sendPm(to: User, content: String): Map<String, Any?> {
        if (to.id == me.id) throw HttpErr(400, "不能给自己发私信")
        if (content.isBlank()) throw HttpErr(400, "内容不能为空")
        return insert("pms", mapOf("sender_id" to me.id, "receiver_id" to to.id, "content" to content, "is_read" to false))
    }

    route("POST api/social/follow/{user_id}") {
        val u = user(p("user_id"))
        if (u.id == me.id) throw HttpErr(400, "不能关注自己")
        val followed = me.following.add(u.id) || !me.following.remove(u.id)
        if (followed) notify(u.id, "follow", me, "关注了你")
        mapOf("followed" to followed, "follower_count" to followers(u).size)
    }
    route("GET api/social/user/{user_id}") {
        val u = user(p("user_id"))
        card(u, meOrNull) + mapOf("exp" to u.exp, "follower_count" to followers(u).size, "following_count" to u.following.size,
            "is_self" to (meOrNull?.id == u.id), "moment_count" to table("moments").values.count { it["user_id"] == u.id && it["status"] == "approved" },
            "app_count" to table("apps").values.count { it["uploader_id"] == u.id && it["status"] == "approved" })
    }
    route("GET api/social/followers") { followers(me).map { card(it, me) } }
    route("GET api/social/following") { me.following.mapNotNull { users[it] }.map { card(it, me) } }
    route("GET api/social/report/reasons") { REPORT_REASONS }
    route("POST api/social/report") {
        if (s("reason").isBlank()) throw HttpErr(400, "请选择举报原因")
        insert("reports", mapOf("user_id" to me.id, "target_type" to s("target_type"), "target_id" to i("target_id"), "reason" to s("reason"), "detail" to s("detail")))
        mapOf("ok" to true, "msg" to "举报已提交")
    }

    // ── 私信 ──
    route("GET api/social/pm/conversations") {
        pms.values.filter { it["sender_id"] == me.id || it["receiver_id"] == me.id }
            .groupBy { if (it["sender_id"] == me.id) it["receiver_id"] as Int else it["sender_id"] as Int }
            .mapNotNull { (peer, list) ->
                val u = users[peer] ?: return@mapNotNull null
                val last = list.maxBy { it["id"] as Int }
                (last["id"] as Int) to mapOf("user" to card(u, me), "last_msg" to last["content"], "last_time" to last["created_at"],
                    "unread" to list.count { it["receiver_id"] == me.id && it["is_read"] == false })
            }.sortedByDescending { it.first }.map { it.second }
    }
    route("GET api/social/pm/unread/count") { mapOf("unread" to pms.values.count { it["receiver_id"] == me.id && it["is_read"] == false }) }
    route("GET api/social/pm/{user_id}") {
        val peer = p("user_id")
        val list = pms.values.filter { (it["sender_id"] == me.id && it["receiver_id"] == peer) || (it["sender_id"] == peer && it["receiver_id"] == me.id) }
        val out = list.map(::pmOut)
        list.filter { it["receiver_id"] == me.id }.forEach { it["is_read"] = true }
        out
    }
    route("POST api/social/pm/{user_id}") { pmOut(sendPm(user(p("user_id")), s("content").trim())) }

    // ── 红包：金币从发送者扣，打开时记给接收者 ──
    route("POST api/social/redpacket") {
        val to = user(i("receiver_id"))
        val cents = Math.round(d("amount") * 100).toInt()
        if (cents <= 0) throw HttpErr(400, "金额必须大于 0")
        if (to.id == me.id) throw HttpErr(400, "不能给自己发红包")
        pay(me, -cents, "redpacket_send", "发红包给 ${to.nickname}")
        val r = insert("red_packets", mapOf("sender_id" to me.id, "receiver_id" to to.id, "amount" to cents / 100, "cents" to cents,
            "blessing" to s("blessing").ifBlank { "恭喜发财，大吉大利" }, "status" to "pending", "opened_at" to ""))
        val msg = sendPm(to, "[红包:${r["id"]}] ${r["blessing"]}")
        mapOf("ok" to true, "packet" to packetOut(r, me), "message" to pmOut(msg), "balance" to me.coinCents / 100.0)
    }
    route("GET api/social/redpacket/{id}") {
        val r = row("red_packets", p("id"))
        if (me.id != r["sender_id"] && me.id != r["receiver_id"]) throw HttpErr(404, "红包不存在")
        packetOut(r, me)
    }
    route("POST api/social/redpacket/{id}/open") {
        val r = row("red_packets", p("id"))
        if (r["receiver_id"] != me.id) throw HttpErr(403, "这不是给你的红包")
        if (r["status"] != "pending") throw HttpErr(400, "红包已领取")
        pay(me, r["cents"] as Int, "redpacket_open", "领取红包")
        r["status"] = "opened"; r["opened_at"] = now()
        packetOut(r, me)
    }

    // ── 通知 ──
    fun Call.mine() = notes.values.filter { it["user_id"] == me.id }
    fun Call.note(): MutableMap<String, Any?> = row("notifications", p("id")).also { if (it["user_id"] != me.id) throw HttpErr(404, "通知不存在") }
    route("GET api/notifications") {
        val all = mine().sortedWith(compareByDescending<MutableMap<String, Any?>> { it["is_pinned"] == true }.thenByDescending { it["id"] as Int })
        mapOf("total" to all.size, "unread" to all.count { it["is_read"] == false },
            "items" to all.drop(qi("offset", 0)).take(qi("limit", 50)).map { it - "user_id" })
    }
    route("GET api/notifications/unread_count") { mapOf("unread" to mine().count { it["is_read"] == false }) }
    route("POST api/notifications/{id}/read") { note()["is_read"] = true; mapOf("ok" to true) }
    route("POST api/notifications/read_all") { mine().forEach { it["is_read"] = true }; mapOf("ok" to true) }
    route("POST api/notifications/clear") { notes.values.removeAll { it["user_id"] == me.id && it["is_pinned"] != true }; mapOf("ok" to true) }
    route("DELETE api/notifications/{id}") { notes.remove(note()["id"]); mapOf("ok" to true) }
    route("POST api/notifications/{id}/pin") { val n = note(); n["is_pinned"] = n["is_pinned"] != true; mapOf("ok" to true, "pinned" to n["is_pinned"]) }
}

/** 举报原因（与广场举报弹窗的选项一致） */
val REPORT_REASONS = listOf("垃圾广告", "色情低俗", "违法违规", "血腥暴力", "人身攻击", "其他")

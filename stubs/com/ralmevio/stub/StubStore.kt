/*
 * 桩服务（stand-in）：应用商店、资源市场、工具箱、打赏路由的替身实现，不是真实后端。
 * Stand-in routes for apps (comments, downloads, upload and review), resources (categories,
 * comments, likes, unlocks, tips), tools and moment tips.
 */
package com.ralmevio.stub

/** 资源分类（替身的站点配置） */
val RES_CATEGORIES = listOf("源码", "素材", "教程", "工具", "其他")

internal fun StubServer.storeRoutes() {
    val apps = table("apps"); val resources = table("resources")
    fun Call.admin() { if (!me.isAdmin) throw HttpErr(403, "需要管理员权限") }
    fun appOut(a: MutableMap<String, Any?>) = a + mapOf("uploader_name" to users[a["uploader_id"]]?.nickname.orEmpty())
    fun Call.app(): MutableMap<String, Any?> = row("apps", p("id")).also {
        if (it["status"] != "approved" && it["uploader_id"] != meOrNull?.id && meOrNull?.isAdmin != true) throw HttpErr(404, "应用不存在")
    }

    // ── 应用 ──
    route("GET api/apps") {
        val q = q("q"); val cat = q("category")
        apps.values.filter { it["status"] == "approved" && (q.isBlank() || it["name"].toString().contains(q, true) || it["summary"].toString().contains(q, true)) && (cat.isBlank() || it["category"] == cat) }
            .sortedByDescending { it["id"] as Int }.drop(qi("offset", 0)).take(qi("limit", 30)).map(::appOut)
    }
    route("GET api/apps/mine") { apps.values.filter { it["uploader_id"] == me.id }.sortedByDescending { it["id"] as Int }.map(::appOut) }
    route("GET api/apps/pending") { admin(); apps.values.filter { it["status"] == "pending" }.map(::appOut) }
    // 需开通权限的应用（need_permission）：订阅后等管理员把用户加进 granted 才能下载
    fun perm(a: MutableMap<String, Any?>, u: User?) = mapOf("has_permission" to (a["need_permission"] != true || u?.id in a.ids("granted")),
        "is_subscribed" to (u?.id in a.ids("subscribers")))
    route("GET api/apps/{id}") { val a = app(); a["view_count"] = a["view_count"] as Int + 1; appOut(a) + perm(a, meOrNull) }
    route("POST api/apps/{id}/subscribe") { app().ids("subscribers").add(me.id); mapOf("ok" to true, "msg" to "已订阅，等待管理员开通权限") }
    route("POST api/apps") {
        val name = s("name").trim()
        if (name.isEmpty()) throw HttpErr(400, "应用名不能为空")
        val type = s("upload_type", "external")
        if (type == "external" && s("ext_link").isBlank() || type != "external" && s("apk_url").isBlank()) throw HttpErr(400, "请提供下载地址或安装包")
        appOut(insert("apps", mapOf("name" to name, "package_name" to s("package_name"), "version" to s("version"), "summary" to s("summary"),
            "description" to s("description"), "icon" to s("icon"), "screenshots" to list("screenshots"), "category" to s("category"),
            "upload_type" to type, "apk_url" to s("apk_url"), "apk_size" to d("apk_size").toLong(), "ext_link" to s("ext_link"),
            "status" to "pending", "reject_reason" to "", "download_count" to 0, "view_count" to 0, "uploader_id" to me.id)))
    }
    route("POST api/apps/{id}/review") {
        admin()
        val a = row("apps", p("id"))
        val approve = q("approve", "true").toBoolean()
        a["status"] = if (approve) "approved" else "rejected"
        a["reject_reason"] = if (approve) "" else q("reason")
        insert("direct_msgs", mapOf("user_id" to a["uploader_id"], "title" to "应用审核结果", "sender" to "系统",
            "content" to "你的应用「${a["name"]}」" + if (approve) "已通过审核" else "未通过审核：${q("reason")}", "is_read" to false))
        mapOf("ok" to true, "msg" to if (approve) "已通过" else "已拒绝")
    }
    route("GET api/apps/{id}/comments") { app(); table("app_comments").values.filter { it["app_id"] == p("id") }.sortedByDescending { it["id"] as Int } }
    route("POST api/apps/{id}/comments") {
        app()
        val rating = i("rating", 5)
        if (s("content").isBlank()) throw HttpErr(400, "评论不能为空")
        if (rating !in 1..5) throw HttpErr(400, "评分需在 1-5 之间")
        insert("app_comments", mapOf("app_id" to p("id"), "user_id" to me.id, "nickname" to me.nickname, "avatar" to me.avatar,
            "content" to s("content").trim(), "rating" to rating))
    }
    route("POST api/apps/{id}/download") {
        val a = app()
        if (perm(a, me)["has_permission"] != true) throw HttpErr(403, "请先订阅，等待管理员开通权限")
        a["download_count"] = a["download_count"] as Int + 1
        mapOf("ok" to true, "download_count" to a["download_count"], "url" to (a["apk_url"] as String).ifBlank { a["ext_link"] as String })
    }
    route("POST api/apps/upload_icon") { me; mapOf("ok" to true, "url" to store("app_files", file())) }
    route("POST api/apps/upload_shot") { me; mapOf("ok" to true, "url" to store("app_files", file())) }
    route("POST api/apps/upload_apk") {
        val f = file()
        if (!f.name.endsWith(".apk", true)) throw HttpErr(400, "只能上传 .apk 文件")
        if (!me.isVip && !me.isAdmin) throw HttpErr(403, "应用直传为 VIP 特权")
        mapOf("ok" to true, "url" to store("app_files", f), "size" to f.bytes.size, "name" to f.name)
    }

    // ── 资源 ──
    fun unlocked(r: Map<String, Any?>, u: User?) = r["is_paid"] != true || u != null && (r["uploader_id"] == u.id || u.id in (r as MutableMap<String, Any?>).ids("unlocks"))
    fun resOut(r: MutableMap<String, Any?>, u: User?): Map<String, Any?> {
        val open = unlocked(r, u)
        return r.filterKeys { it != "unlocks" && it != "likes" && it != "download_url" } + mapOf("download_url" to (if (open) r["download_url"] else ""),
            "unlocked" to open, "uploader_name" to users[r["uploader_id"]]?.nickname.orEmpty(), "like_count" to r.ids("likes").size,
            "liked" to (u?.id in r.ids("likes")), "avatar" to users[r["uploader_id"]]?.avatar.orEmpty())
    }
    fun Call.res(): MutableMap<String, Any?> = row("resources", p("id")).also {
        if (it["status"] != "approved" && it["uploader_id"] != meOrNull?.id) throw HttpErr(404, "资源不存在")
    }
    route("GET api/resources") {
        val q = q("q"); val cat = q("category"); val page = qi("page", 1).coerceAtLeast(1); val size = qi("page_size", 20)
        val all = resources.values.filter { it["status"] == "approved" && (cat.isBlank() || it["category"] == cat) &&
            (q.isBlank() || it["name"].toString().contains(q, true) || it["summary"].toString().contains(q, true)) }.sortedByDescending { it["id"] as Int }
        mapOf("total" to all.size, "page" to page, "has_more" to (page * size < all.size),
            "items" to all.drop((page - 1) * size).take(size).map { resOut(it, meOrNull) })
    }
    route("GET api/resources/categories") { mapOf("items" to (RES_CATEGORIES + resources.values.map { it["category"] as String }).filter { it.isNotBlank() }.distinct()) }
    route("GET api/resources/mine") { mapOf("items" to resources.values.filter { it["uploader_id"] == me.id }.sortedByDescending { it["id"] as Int }.map { resOut(it, me) }) }
    route("GET api/resources/{id}") { val r = res(); r["view_count"] = r["view_count"] as Int + 1; resOut(r, meOrNull) }
    route("POST api/resources") {
        val name = s("name").trim()
        if (name.isEmpty()) throw HttpErr(400, "资源名不能为空")
        if (s("download_url").isBlank()) throw HttpErr(400, "请提供下载地址")
        val paid = b("is_paid"); val price = i("price")
        if (paid && price <= 0) throw HttpErr(400, "付费资源需设置价格")
        // 接口没有资源审核路由：替身直接上架
        resOut(insert("resources", mapOf("name" to name, "summary" to s("summary"), "description" to s("description"), "category" to s("category"),
            "cover" to s("cover"), "screenshots" to list("screenshots"), "res_type" to s("res_type", "link"), "download_url" to s("download_url"),
            "file_size" to d("file_size").toLong(), "is_paid" to paid, "price" to if (paid) price else 0, "status" to "approved",
            "reject_reason" to "", "download_count" to 0, "view_count" to 0, "tip_total" to 0, "uploader_id" to me.id)), me)
    }
    route("POST api/resources/{id}/download") {
        val r = res()
        if (!unlocked(r, me)) throw HttpErr(403, "付费资源，请先解锁")
        r["download_count"] = r["download_count"] as Int + 1
        mapOf("ok" to true, "url" to r["download_url"])
    }
    route("POST api/resources/{id}/unlock") {
        val r = res()
        if (unlocked(r, me)) return@route mapOf("ok" to true, "url" to r["download_url"], "msg" to "已解锁")
        val price = r["price"] as Int
        pay(me, -price * 100, "res_unlock", "解锁资源「${r["name"]}」")
        users[r["uploader_id"]]?.let { pay(it, price * 100, "res_income", "资源「${r["name"]}」被解锁") }
        r.ids("unlocks").add(me.id)
        mapOf("ok" to true, "url" to r["download_url"], "msg" to "解锁成功")
    }
    route("POST api/resources/{id}/tip") {
        val r = res(); val amount = i("amount")
        val to = user(r["uploader_id"] as Int)
        tip(me, to, amount, "资源「${r["name"]}」")
        r["tip_total"] = r["tip_total"] as Int + amount
        val n = table("tips").values.count { it["target"] == "res:${p("id")}" } + 1
        insert("tips", mapOf("target" to "res:${p("id")}", "user_id" to me.id, "amount" to amount))
        mapOf("ok" to true, "balance" to me.coinCents / 100.0, "amount" to amount, "count" to n)
    }
    route("POST api/resources/{id}/like") {
        val likes = res().ids("likes")
        val liked = likes.add(me.id) || !likes.remove(me.id)
        mapOf("liked" to liked, "like_count" to likes.size)
    }
    route("GET api/resources/{id}/comments") { res(); table("res_comments").values.filter { it["resource_id"] == p("id") }.sortedByDescending { it["id"] as Int } }
    route("POST api/resources/{id}/comments") {
        res()
        if (s("content").isBlank()) throw HttpErr(400, "评论不能为空")
        insert("res_comments", mapOf("resource_id" to p("id"), "user_id" to me.id, "nickname" to me.nickname, "avatar" to me.avatar, "content" to s("content").trim()))
    }
    route("DELETE api/resources/comments/{cid}") {
        val c = row("res_comments", p("cid"))
        if (c["user_id"] != me.id && !me.isAdmin) throw HttpErr(403, "只能删除自己的评论")
        table("res_comments").remove(p("cid"))
        mapOf("ok" to true)
    }

    // ── 动态打赏 ──
    route("POST api/moments/{id}/tip") {
        val m = row("moments", p("id")); val amount = i("amount")
        tip(me, user(m["user_id"] as Int), amount, "动态", p("id"))
        insert("tips", mapOf("target" to "moment:${p("id")}", "user_id" to me.id, "amount" to amount))
        mapOf("ok" to true, "balance" to me.coinCents / 100.0, "amount" to amount, "count" to table("tips").values.count { it["target"] == "moment:${p("id")}" })
    }
    route("GET api/moments/{id}/tips") {
        row("moments", p("id"))
        val list = table("tips").values.filter { it["target"] == "moment:${p("id")}" }
        val per = list.groupBy { it["user_id"] as Int }.mapValues { e -> e.value.sumOf { it["amount"] as Int } }
        mapOf("count" to per.size, "total" to per.values.sum(), "top" to per.entries.sortedByDescending { it.value }.take(10).map { (uid, amt) ->
            mapOf("user_id" to uid, "nickname" to users[uid]?.nickname.orEmpty(), "avatar" to users[uid]?.avatar.orEmpty(), "amount" to amt) })
    }

    // ── 工具箱 ──
    route("GET api/tools") { table("tools").values.sortedByDescending { it["id"] as Int } }
    route("GET api/tools/{id}") { row("tools", p("id")) }
    route("POST api/tools") {
        if (s("name").isBlank()) throw HttpErr(400, "工具名不能为空")
        if (!s("url").startsWith("http")) throw HttpErr(400, "请填写以 http 开头的地址")
        insert("tools", mapOf("name" to s("name").trim(), "cover" to s("cover"), "intro" to s("intro"), "url" to s("url").trim(), "user_id" to me.id)) - "user_id"
    }
    route("POST api/tools/upload_cover") { me; mapOf("ok" to true, "url" to store("tools", file())) }
}

/** 打赏：金币从打赏者转给作者 */
fun StubServer.tip(from: User, to: User, amount: Int, what: String, momentId: Int = 0) {
    if (amount <= 0) throw HttpErr(400, "打赏金额必须大于 0")
    if (from.id == to.id) throw HttpErr(400, "不能打赏自己")
    pay(from, -amount * 100, "tip_out", "打赏$what", momentId)
    pay(to, amount * 100, "tip_in", "收到打赏：$what", momentId)
    notify(to.id, "tip", from, "打赏了你 $amount 金币", momentId = momentId.takeIf { it > 0 })
}

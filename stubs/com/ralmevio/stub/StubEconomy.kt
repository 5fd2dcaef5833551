/*
 * 桩服务（stand-in）：任务、签到、等级、排行、VIP、气泡、钱包、互换、头像框、勋章、兑换码、站内信路由的
 * 替身实现，不是真实后端。金币从 0 开始，只能在账号之间流转；兑换码一律拒绝。
 * Stand-in routes for tasks, sign-in, exp and level, ranks, VIP plans and purchase, backgrounds,
 * bubbles, wallet, coins, swap, frames, medals, redeem and site messages.
 */
package com.ralmevio.stub

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset

/** VIP 套餐（价格单位：金币） */
val VIP_PLANS = listOf(
    mapOf("key" to "month", "name" to "月卡", "price" to 30, "days" to 30),
    mapOf("key" to "quarter", "name" to "季卡", "price" to 80, "days" to 90),
    mapOf("key" to "year", "name" to "年卡", "price" to 288, "days" to 365),
)
val BUBBLES = listOf("" to "默认", "blue" to "海蓝", "pink" to "樱粉", "gold" to "鎏金", "neon" to "霓虹")
/** 头像框：id、名称、价格 */
val FRAMES = listOf(Triple(1, "新芽", 10), Triple(2, "星河", 50), Triple(3, "鎏金", 120))
/** 勋章：code、名称、价格 */
val MEDALS = listOf(Triple("early", "早期居民", 20), Triple("writer", "创作达人", 60), Triple("star", "社区之星", 150),
    Triple("helper", "热心肠", 30), Triple("coder", "技术先锋", 40))
/** 金币 ⇄ XD 汇率：1 XD = 10 金币 */
const val COIN_PER_XD = 10.0

internal fun StubServer.economyRoutes() {
    fun taskList(u: User) = mapOf("exp" to u.exp, "level" to u.level, "level_effect" to effectOf(u.level), "next_exp" to expFor(u.level + 1),
        "cur_level_exp" to expFor(u.level), "signed_today" to (today() in u.signDays), "can_video" to (u.level >= 3 || u.isVip),
        "tasks" to TASKS.map { mapOf("key" to it.key, "name" to it.name, "exp" to it.exp, "limit" to it.limit, "done" to (u.taskDone[today() + ":" + it.key] ?: 0), "desc" to it.desc) },
        "referral_code" to "RV%05d".format(u.id))
    fun vipInfo(u: User) = mapOf("is_vip" to u.isVip, "vip_expire" to (u.vipUntil?.toString() ?: ""), "balance" to u.coinCents / 100,
        "page_bg" to u.pageBg, "chat_bubble" to u.chatBubble, "plans" to VIP_PLANS)
    fun Call.dm(title: String, content: String) = insert("direct_msgs", mapOf("user_id" to me.id, "title" to title, "content" to content, "sender" to "系统", "is_read" to false))

    // ── 任务 / 签到 / 等级 / 排行 ──
    route("GET api/tasks/me") { taskList(me) }
    route("GET api/tasks/me/level") { levelOut(me, me) }
    route("POST api/tasks/sign") {
        if (!me.signDays.add(today())) throw HttpErr(400, "今天已经签到过了")
        val gained = gainExp(me, "sign")
        mapOf("ok" to true, "gained" to gained, "exp" to me.exp, "level" to me.level, "msg" to "签到成功，经验 +$gained")
    }
    route("GET api/tasks/rank") {
        val type = q("type", "sign"); val range = q("range", "all")
        val since = if (range == "week") LocalDate.now(ZoneOffset.UTC).minusDays(6).toString() else ""
        fun score(u: User): Int = when (type) {
            "sign" -> u.signDays.count { it >= since }
            "coin", "wealth" -> u.coinCents / 100
            "moment", "post" -> table("moments").values.count { it["user_id"] == u.id && it["created_at"].toString() >= since }
            else -> u.exp
        }
        val ranked = users.values.map { it to score(it) }.filter { it.second > 0 }.sortedByDescending { it.second }
        val my = ranked.indexOfFirst { it.first.id == meOrNull?.id }
        mapOf("type" to type, "range" to range, "updated_at" to now(), "my_rank" to my + 1, "my_score" to (meOrNull?.let { score(it) } ?: 0),
            "items" to ranked.take(qi("limit", 50)).mapIndexed { i, (u, sc) -> card(u, meOrNull) + mapOf("rank" to i + 1, "score" to sc,
                "name_color" to u.nameColor, "text_effect" to u.textEffect, "is_me" to (u.id == meOrNull?.id)) })
    }

    // ── VIP ──
    route("GET api/vip/me") { vipInfo(me) }
    route("POST api/vip/buy") {
        val plan = VIP_PLANS.firstOrNull { it["key"] == s("plan") } ?: throw HttpErr(400, "套餐不存在")
        pay(me, -(plan["price"] as Int) * 100, "vip", "开通 VIP ${plan["name"]}")
        val from = me.vipUntil?.takeIf { me.isVip } ?: LocalDateTime.now(ZoneOffset.UTC).withNano(0)
        me.vipUntil = from.plusDays((plan["days"] as Int).toLong())
        dm("VIP 开通成功", "你已开通 ${plan["name"]}，有效期至 ${me.vipUntil}")
        vipInfo(me)
    }
    route("POST api/vip/upload_bg") {
        if (!me.isVip) throw HttpErr(403, "自定义背景为 VIP 特权")
        me.pageBg = store("vip_bg", file())
        mapOf("ok" to true, "url" to me.pageBg)
    }
    route("DELETE api/vip/bg") { me.pageBg = ""; mapOf("ok" to true, "msg" to "已恢复默认背景") }
    route("GET api/vip/bubbles") { BUBBLES.map { mapOf("key" to it.first, "name" to it.second) } }
    route("POST api/vip/bubble") {
        val key = sOrNull("bubble") ?: s("key")
        if (BUBBLES.none { it.first == key }) throw HttpErr(400, "气泡不存在")
        if (key.isNotEmpty() && !me.isVip) throw HttpErr(403, "聊天气泡为 VIP 特权")
        me.chatBubble = key
        mapOf("ok" to true, "msg" to "已设置")
    }

    // ── 钱包 / 互换 ──
    route("GET api/wallet") {
        mapOf("coin" to mapOf("balance_cents" to me.coinCents, "balance" to me.coinCents / 100.0, "coin_per_yuan" to 10),
            "xd" to mapOf("bound" to me.xdBound, "balance" to me.xd, "bank_username" to me.username, "rate_to_coin" to COIN_PER_XD,
                "bank_bind_url" to if (me.xdBound) "" else "$base/bank/bind?uid=${me.id}", "bank_home_url" to "$base/bank/home?uid=${me.id}"),
            "uid" to me.id.toString())
    }
    // 小德银行页面（在浏览器中打开）：绑定后钱包 bound 为 true
    route("GET bank/bind") { user(qi("uid", 0)).xdBound = true; mapOf("ok" to true, "msg" to "已绑定小德银行") }
    route("GET bank/home") { val u = user(qi("uid", 0)); mapOf("bound" to u.xdBound, "username" to u.username, "balance" to u.xd) }
    route("GET api/wallet/account") {
        mapOf("balance" to me.coinCents / 100.0, "total_in" to me.logs.sumOf { maxOf(it["delta"] as Int, 0) },
            "total_out" to me.logs.sumOf { maxOf(-(it["delta"] as Int), 0) }, "coin_per_yuan" to 10, "logs" to me.logs)
    }
    route("GET api/wallet/swap") {
        mapOf("coin_cents" to me.coinCents, "coin_balance" to me.coinCents / 100.0, "xd_balance" to me.xd, "xd_bound" to me.xdBound,
            "coin_per_xd" to COIN_PER_XD, "base_rate" to COIN_PER_XD, "rate_online" to false, "rate_text" to "1 XD = ${COIN_PER_XD.toInt()} 金币")
    }
    route("POST api/wallet/swap") {
        val cents = i("amount_cents"); val dir = s("direction")
        if (cents <= 0) throw HttpErr(400, "数量必须大于 0")
        if (!me.xdBound) throw HttpErr(403, "请先绑定小德银行")
        val (coinChange, xdChange) = when (dir) {
            "coin_to_xd", "coin2xd" -> -cents to cents / 100.0 / COIN_PER_XD
            "xd_to_coin", "xd2coin" -> cents to -cents / 100.0 / COIN_PER_XD
            else -> throw HttpErr(400, "方向无效")
        }
        if (me.xd + xdChange < -1e-9) throw HttpErr(402, "XD 余额不足")
        pay(me, coinChange, "swap", if (coinChange < 0) "金币换 XD" else "XD 换金币")
        me.xd += xdChange
        mapOf("ok" to true, "direction" to dir, "coin_change" to coinChange / 100, "xd_change" to xdChange, "coin_balance" to me.coinCents / 100.0, "msg" to "兑换成功")
    }

    // ── 头像框 / 勋章 ──
    fun frameOut(f: Triple<Int, String, Int>, u: User) = mapOf("id" to f.first, "name" to f.second, "image" to "/uploads/shop/frame_${f.first}.png",
        "price" to f.third, "owned" to (f.first in u.frames), "wearing" to (u.frame == f.first))
    route("GET api/shop/frames") { FRAMES.map { frameOut(it, me) } }
    route("POST api/shop/frames/{id}/buy") {
        val f = FRAMES.firstOrNull { it.first == p("id") } ?: throw HttpErr(404, "头像框不存在")
        if (f.first in me.frames) throw HttpErr(400, "已拥有该头像框")
        pay(me, -f.third * 100, "frame", "购买头像框「${f.second}」")
        me.frames.add(f.first)
        me.frame = f.first   // 买下即佩戴
        frameOut(f, me)
    }
    route("POST api/shop/frames/{id}/wear") {
        if (p("id") != 0 && p("id") !in me.frames) throw HttpErr(403, "请先购买该头像框")
        me.frame = p("id")
        mapOf("ok" to true, "msg" to if (p("id") == 0) "已摘下" else "已佩戴")
    }
    route("GET api/shop/medals") {
        MEDALS.map { mapOf("code" to it.first, "name" to it.second, "imageUrl" to "/uploads/shop/medal_${it.first}.png", "kind" to "normal",
            "price" to it.third, "animated" to false, "desc" to "${it.second}勋章") }
    }
    route("GET api/shop/medals/mine") {
        mapOf("owned" to me.medals.toList(), "wearing" to me.wearing, "role_tag" to if (me.isAdmin) "管理员" else "",
            "honor" to (table("honors")[me.id]?.get("honor") ?: ""), "honor_status" to (table("honors")[me.id]?.get("status") ?: "none"))
    }
    route("POST api/shop/medals/buy") {
        val m = MEDALS.firstOrNull { it.first == s("code") } ?: throw HttpErr(404, "勋章不存在")
        if (m.first in me.medals) throw HttpErr(400, "已拥有该勋章")
        pay(me, -m.third * 100, "medal", "购买勋章「${m.second}」")
        me.medals.add(m.first)
        mapOf("ok" to true, "balance" to me.coinCents / 100, "message" to "购买成功")
    }
    route("POST api/shop/medals/wear") {
        val codes = list("codes")
        if (codes.any { it !in me.medals }) throw HttpErr(403, "只能佩戴已拥有的勋章")
        if (codes.size > 4) throw HttpErr(400, "最多佩戴 4 个勋章")
        me.wearing.clear(); me.wearing.addAll(codes.distinct())
        mapOf("wearing" to me.wearing)
    }
    // 称呼申请：VIP（或管理员）可申请，最多 6 个字，进入待审核
    route("POST api/shop/medals/honor") {
        val h = s("honor").trim()
        if (!me.isVip && !me.isAdmin) throw HttpErr(403, "仅 VIP / 班长 / 版主可申请称呼")
        if (h.isEmpty() || h.length > 6) throw HttpErr(400, "称呼为 1–6 个字")
        table("honors")[me.id] = linkedMapOf("honor" to h, "status" to "pending")
        mapOf("status" to "pending", "honor" to h)
    }

    // ── 兑换码：卡密来自外部商店，替身无法核验，一律拒绝 ──
    route("POST api/redeem") {
        me
        if (s("code").isBlank()) throw HttpErr(400, "请输入兑换码")
        throw HttpErr(400, "兑换码无效或已被使用")
    }
    route("GET api/redeem/history") { table("redeems").values.filter { it["user_id"] == me.id } }

    // ── 站内信 ──
    route("GET api/messages") { table("direct_msgs").values.filter { it["user_id"] == me.id }.sortedByDescending { it["id"] as Int }.map { it - "user_id" } }
    route("POST api/messages/{id}/read") {
        val m = row("direct_msgs", p("id"))
        if (m["user_id"] != me.id) throw HttpErr(404, "消息不存在")
        m["is_read"] = true
        mapOf("ok" to true)
    }
}

/*
 * 桩服务（stand-in）：公告、广告、开屏广告、FAQ、版本、图形验证码、扫码登录、心跳、游戏 token，以及
 * “Agg” 聚合第三方登录（QQ / GitHub，真实服务为 api.aggregator.example）的替身实现，不是真实服务。
 * Stand-in routes for site content, captcha, QR login, heartbeat, game token, and a plain stand-in
 * of the Agg third-party sign-in: its browser step answers with a redirect to
 * ralmevio://agg?... carrying the query keys AggAuthActivity reads.
 */
package com.ralmevio.stub

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO

/** 纯色占位 PNG（开屏图、头像框、勋章图） */
fun solidPng(rgb: Int): ByteArray {
    val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
    img.createGraphics().apply { color = Color(rgb); fillRect(0, 0, 64, 64); dispose() }
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

internal fun StubServer.siteRoutes() {
    // 站点内容（替身自带的初始内容，之后都按请求计算）
    FRAMES.forEach { files["/uploads/shop/frame_${it.first}.png"] = Upload("f.png", "image/png", solidPng(0x3366CC + it.first * 0x202000)) }
    MEDALS.forEachIndexed { i, m -> files["/uploads/shop/medal_${m.first}.png"] = Upload("m.png", "image/png", solidPng(0xCC8800 + i * 0x2222)) }
    files["/uploads/site/splash.png"] = Upload("s.png", "image/png", solidPng(0x1E88E5))
    insert("announcements", mapOf("title" to "欢迎来到社区", "content" to "这是本地替身服务器上的公告。", "target_version" to ""))
    insert("ads", mapOf("title" to "社区活动", "image" to "/uploads/site/splash.png", "link" to "", "sort" to 0, "active" to true, "start_at" to "", "end_at" to ""))
    insert("splash_ads", mapOf("image" to "/uploads/site/splash.png", "link" to "", "title" to "社区开屏", "skip_seconds" to 3, "enabled" to true, "sort" to 0, "view_count" to 0, "click_count" to 0))
    listOf("如何修改昵称？" to "我的 → 个人资料 → 昵称。" to "账号", "金币怎么获得？" to "金币来自其他用户的打赏、红包和资源解锁收入。" to "金币",
        "忘记密码怎么办？" to "在登录页点“忘记密码”，用注册邮箱收验证码重置。" to "账号").forEachIndexed { i, (qa, cat) ->
        insert("faqs", mapOf("question" to qa.first, "answer" to qa.second, "category" to cat, "sort" to i, "pinned" to (i == 0), "active" to true))
    }
    val passes = mutableMapOf<String, Int>()              // pt → 绑定发起人（0 = 登录）
    val tickets = mutableMapOf<String, Pair<String, String>>()   // ticket → (type, 第三方账号)
    val qr = mutableMapOf<String, String?>()              // 扫码登录 code → 确认后的 token
    val beats = mutableMapOf<Int, Long>()
    fun newToken() = java.util.UUID.randomUUID().toString().replace("-", "")
    fun b64(s: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(s.toByteArray())

    route("GET api/announcements") { table("announcements").values.sortedByDescending { it["id"] as Int } }
    route("GET api/ads") { table("ads").values.filter { it["active"] == true }.sortedBy { it["sort"] as Int } }
    route("GET api/faqs") { table("faqs").values.filter { it["active"] == true && (q("category").isBlank() || it["category"] == q("category")) }.sortedBy { it["sort"] as Int } }
    route("GET api/app/version") {
        mapOf("latest_version" to VERSION, "min_version" to VERSION, "force" to false, "download_url" to "https://community.example/", "changelog" to "", "notice" to "")
    }
    route("GET api/splash") {
        val ad = table("splash_ads").values.filter { it["enabled"] == true }.minByOrNull { it["sort"] as Int }
        ad?.let { it["view_count"] = it["view_count"] as Int + 1 }
        mapOf("ok" to true, "ad" to ad)
    }
    route("POST api/users/heartbeat") {
        val t = System.currentTimeMillis(); beats[me.id] = t
        mapOf("ok" to true, "online" to beats.values.count { t - it < 5 * 60_000 })
    }
    route("POST api/game/issue_token") {
        val tok = newToken()
        mapOf("code" to 0, "msg" to "ok", "data" to mapOf("token" to tok, "player" to mapOf("uid" to me.id, "username" to me.username,
            "nickname" to me.nickname, "level" to me.level, "exp" to me.exp, "avatar" to me.avatar, "is_vip" to me.isVip)))
    }

    // ── 图形验证码：算术题 ──
    for (path in listOf("api/auth/captcha", "api/agg/captcha")) route("GET $path") {
        val a = (1..9).random(); val b = (1..9).random(); val tok = newToken()
        captchas[tok] = (a + b).toString()
        mapOf("token" to tok, "question" to "$a + $b = ?", "image_url" to "", "expires_in" to 300)
    }

    // ── 扫码登录：电脑端建会话（二维码内容 RALMEVIO:LOGIN:code），手机端确认，电脑端轮询拿 token ──
    route("POST api/auth/qr_session") { val code = newToken().take(12); qr[code] = null; mapOf("code" to code, "qr" to "RALMEVIO:LOGIN:$code") }
    route("GET api/auth/qr_session/{code}") {
        if (!qr.containsKey(ps("code"))) throw HttpErr(404, "二维码已失效")
        mapOf("confirmed" to (qr[ps("code")] != null), "access_token" to qr[ps("code")].orEmpty())
    }
    route("POST api/auth/qr_confirm") {
        val code = s("url").substringAfterLast("LOGIN:").substringAfterLast("code=").substringAfterLast('/')
        if (!qr.containsKey(code) || qr[code] != null) throw HttpErr(400, "二维码已失效，请刷新后重试")
        qr[code] = issueToken(me)
        mapOf("ok" to true, "msg" to "已确认登录")
    }

    // ── Agg 聚合登录（替身）：验证码 → pt → 浏览器 start → 跳回 ralmevio://agg?... ──
    route("POST api/agg/pass") {
        if (!answerOk(s("token"), s("answer"))) return@route mapOf("code" to 1, "msg" to "验证码错误", "pt" to "")
        val pt = newToken(); passes[pt] = 0
        mapOf("code" to 0, "msg" to "ok", "pt" to pt)
    }
    route("POST api/agg/bind") {
        val type = s("type")
        if (type !in AGG_TYPES) return@route mapOf("code" to 1, "msg" to "不支持的登录方式")
        if (!answerOk(s("token"), s("answer"))) return@route mapOf("code" to 1, "msg" to "验证码错误")
        if (me.aggBinds.containsKey(type)) return@route mapOf("code" to 1, "msg" to "已绑定")
        val pt = newToken(); passes[pt] = me.id
        mapOf("code" to 0, "msg" to "ok", "pt" to pt, "bind_url" to "$base/api/agg/start?type=$type&pt=$pt")
    }
    /**
     * 浏览器一步：真实服务会在 QQ / GitHub 授权后跳回 App。替身直接“授权”，第三方账号名取 as 参数
     * （默认由 pt 派生），然后 302 到 ralmevio://agg?...。
     */
    route("GET api/agg/start") {
        val type = q("type"); val bindFor = passes.remove(q("pt"))
        fun back(query: String) = Raw(302, "text/plain", ByteArray(0), "ralmevio://agg?$query")
        if (type !in AGG_TYPES) return@route back("err=" + enc("不支持的登录方式"))
        if (bindFor == null) return@route back("err=" + enc("授权已过期，请重试"))
        val account = q("as").ifBlank { "${type}_${q("pt").take(6)}" }
        val nick = (if (type == "qq") "QQ用户" else "GitHub ") + account.takeLast(6)
        val owner = users.values.firstOrNull { it.aggBinds[type]?.get("account") == account }
        if (bindFor != 0) {
            val u = users[bindFor] ?: return@route back("bind_err=" + enc("账号不存在"))
            if (owner != null) return@route back("type=$type&bind_err=" + enc("该${type}账号已绑定其他用户"))
            u.aggBinds[type] = mapOf("account" to account, "nickname" to nick, "avatar" to "", "created_at" to now(), "last_login" to "")
            return@route back("bind_ok=1&type=$type&nick=${b64(nick)}")
        }
        if (owner != null) {
            owner.aggBinds[type] = owner.aggBinds[type]!! + ("last_login" to now())
            val user = gson.toJson(mapOf("id" to owner.id, "nickname" to owner.nickname, "username" to owner.username, "avatar" to owner.avatar, "uid" to owner.id.toString()))
            return@route back("token=${issueToken(owner)}&user=${b64(user)}&type=$type")
        }
        val ticket = newToken(); tickets[ticket] = type to account
        back("ticket=$ticket&type=$type&nick=${b64(nick)}&face=${b64("")}")
    }
    route("POST api/agg/register") {
        val (type, account) = tickets[s("ticket")] ?: return@route mapOf("code" to 1, "msg" to "授权已过期，请重新登录")
        val name = s("username").trim()
        if (name.length < 2) return@route mapOf("code" to 1, "msg" to "用户名至少 2 个字符")
        if (s("password").length < 6) return@route mapOf("code" to 1, "msg" to "密码至少 6 位")
        if (userByName(name) != null) return@route mapOf("code" to 1, "msg" to "用户名已存在")
        tickets.remove(s("ticket"))
        val u = User(nextId(), name, s("password"), s("nickname").ifBlank { name }, "")
        u.avatar = s("avatar_url")
        u.aggBinds[type] = mapOf("account" to account, "nickname" to u.nickname, "avatar" to u.avatar, "created_at" to now(), "last_login" to now())
        users[u.id] = u
        mapOf("code" to 0, "msg" to "ok", "token" to issueToken(u),
            "user" to mapOf("id" to u.id, "nickname" to u.nickname, "username" to u.username, "avatar" to u.avatar, "uid" to u.id.toString()))
    }
    route("GET api/agg/binds") {
        mapOf("code" to 0, "msg" to "ok", "binds" to AGG_TYPES.associateWith { t ->
            me.aggBinds[t]?.let { b -> mapOf("bound" to true) + b.filterKeys { it != "account" } } ?: mapOf("bound" to false) })
    }
    route("POST api/agg/unbind") {
        if (s("password") != me.password) throw HttpErr(400, "密码错误")
        if (me.aggBinds.remove(s("type")) == null) throw HttpErr(400, "未绑定")
        mapOf("ok" to true, "msg" to "已解绑")
    }
}

val AGG_TYPES = listOf("qq", "github")
/** App 当前版本（与 BuildConfig.VERSION_NAME 一致，版本检查不会强制更新） */
const val VERSION = "9.3.2"
private fun enc(s: String) = java.net.URLEncoder.encode(s, "UTF-8")

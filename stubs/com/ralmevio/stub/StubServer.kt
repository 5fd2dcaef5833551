/*
 * 桩服务（stand-in）：社区后端的本地替身，不是真实后端。
 * Stand-in for the community backend: an in-memory HTTP server on the JDK's HttpServer that serves
 * every route of data/ApiService.kt (and core.Api) with real state, so tests and local runs need no
 * outside server. Started in-process by tests (TestBackend) or from the command line (main below).
 * Route groups live in the Stub*.kt files next to this one.
 */
package com.ralmevio.stub

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.Executors

/** 请求失败：状态码 + detail（与后端 {"detail": "..."} 一致） */
class HttpErr(val code: Int, val detail: String) : RuntimeException(detail)

/** 非 JSON 回复：文件内容或浏览器跳转 */
class Raw(val status: Int, val type: String, val bytes: ByteArray, val location: String? = null)

/** 上传的一个文件 */
class Upload(val name: String, val type: String, val bytes: ByteArray)

/** 一次请求：路径参数、查询参数、JSON 体、当前用户、上传文件 */
class Call(
    val server: StubServer,
    val method: String,
    private val params: Map<String, String>,
    private val query: Map<String, String>,
    private val auth: String?,
    private val contentType: String,
    val bytes: ByteArray,
) {
    /** 路径中的数字参数 */
    fun p(name: String): Int = params[name]?.toIntOrNull() ?: throw HttpErr(404, "内容不存在")
    fun ps(name: String): String = params[name].orEmpty()
    fun q(name: String, def: String = ""): String = query[name] ?: def
    fun qi(name: String, def: Int): Int = query[name]?.toIntOrNull() ?: def

    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject }.getOrNull() ?: JsonObject()
    }
    private fun el(key: String): JsonElement? = json.get(key)?.takeIf { !it.isJsonNull }
    fun s(key: String, def: String = ""): String = el(key)?.asString ?: def
    fun sOrNull(key: String): String? = el(key)?.asString
    /** App 的 gson 把 null 字符串写成 ""：可选字段空串视为未填 */
    fun sOpt(key: String): String? = sOrNull(key)?.takeIf { it.isNotBlank() }
    fun i(key: String, def: Int = 0): Int = el(key)?.asDouble?.toInt() ?: def
    fun d(key: String, def: Double = 0.0): Double = el(key)?.asDouble ?: def
    fun b(key: String, def: Boolean = false): Boolean = el(key)?.asBoolean ?: def
    fun list(key: String): List<String> = el(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()

    /** 当前登录用户（Bearer token），未登录 401 */
    val me: User by lazy { meOrNull ?: throw HttpErr(401, "未登录") }
    val meOrNull: User? by lazy {
        auth?.removePrefix("Bearer ")?.trim()?.let { server.tokens[it] }?.let { server.users[it] }
    }

    /** multipart/form-data 中的第一个文件 */
    fun file(): Upload {
        val boundary = contentType.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) throw HttpErr(422, "缺少文件")
        val text = String(bytes, Charsets.ISO_8859_1)   // 1:1 字节映射，便于按分隔符切分
        for (part in text.split("--$boundary")) {
            val head = part.substringBefore("\r\n\r\n", "")
            if (!head.contains("filename=")) continue
            val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
            val type = Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1) ?: "application/octet-stream"
            val body = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            return Upload(name, type, body.toByteArray(Charsets.ISO_8859_1))
        }
        throw HttpErr(422, "缺少文件")
    }
}

/** 账号及其全部个人状态 */
class User(val id: Int, var username: String, var password: String, var nickname: String, var email: String) {
    var avatar = ""
    var isAdmin = false
    var exp = 0
    var coinCents = 0          // 金币（分），每个账号从 0 开始
    var xd = 0.0               // XD 余额（第三方钱包，仅互换用）
    var xdBound = false        // 是否已绑定小德银行（在银行页面绑定后为 true）
    var vipUntil: LocalDateTime? = null
    var pageBg = ""
    var chatBubble = ""
    var nameColor = ""
    var textEffect = ""
    var chatTheme = ""
    var chatBg = ""
    val createdAt = now()
    val signDays = mutableSetOf<String>()
    val taskDone = mutableMapOf<String, Int>()   // "日期:任务" → 次数
    val following = mutableSetOf<Int>()
    val frames = mutableSetOf<Int>()
    var frame = 0
    val medals = mutableSetOf<String>()
    val wearing = mutableListOf<String>()
    val logs = mutableListOf<Map<String, Any?>>()
    val aggBinds = mutableMapOf<String, Map<String, String>>()   // type → nickname/avatar/created_at/last_login
    val isVip get() = vipUntil?.isAfter(LocalDateTime.now(ZoneOffset.UTC)) == true
    val level get() = levelOf(exp)
}

/** 当前 UTC 时间（ISO，无时区） */
fun now(): String = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))
fun today(): String = now().take(10)

/** 等级 n 需要的累计经验：100·n(n-1)/2 */
fun expFor(level: Int) = 100 * level * (level - 1) / 2
fun levelOf(exp: Int): Int { var l = 1; while (exp >= expFor(l + 1)) l++; return l }
/** 每日任务：key、名称、经验、每日上限、说明 */
class Task(val key: String, val name: String, val exp: Int, val limit: Int, val desc: String)
val TASKS = listOf(Task("sign", "每日签到", 20, 1, "每天签到一次"), Task("post", "发布动态", 10, 3, "每天前 3 条动态得经验"),
    Task("comment", "发表评论", 2, 5, "每天前 5 条评论得经验"), Task("like", "点赞", 1, 10, "每天前 10 次点赞得经验"))
fun effectOf(level: Int) = when { level >= 12 -> "aurora"; level >= 8 -> "gold"; level >= 5 -> "blue"; else -> "normal" }

/**
 * 桩服务本体：路由表 + 内存状态。`start(0)` 取空闲回环端口并返回它。
 */
class StubServer {
    val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    private var http: HttpServer? = null
    var base = ""      // 启动后的 http://127.0.0.1:port
        private set

    // ── 状态 ──
    private var seq = 0
    fun nextId() = ++seq
    val users = linkedMapOf<Int, User>()
    val tokens = mutableMapOf<String, Int>()
    val codes = mutableMapOf<String, String>()          // email → 最近一次验证码
    val files = mutableMapOf<String, Upload>()          // /uploads/... → 文件
    val captchas = mutableMapOf<String, String>()       // 图形验证码 token → 答案
    /** 各路由组的表（实体以可变 map 保存，键即 JSON 键） */
    val tables = mutableMapOf<String, MutableMap<Int, MutableMap<String, Any?>>>()
    fun table(name: String) = tables.getOrPut(name) { linkedMapOf() }

    /** 新增一行：自动编号 + created_at */
    fun insert(name: String, row: Map<String, Any?>): MutableMap<String, Any?> {
        val id = nextId()
        val r = linkedMapOf<String, Any?>("id" to id, "created_at" to now()).apply { putAll(row) }
        table(name)[id] = r
        return r
    }
    fun row(name: String, id: Int) = table(name)[id] ?: throw HttpErr(404, "内容不存在")

    fun user(id: Int) = users[id] ?: throw HttpErr(404, "用户不存在")
    fun userByName(name: String) = users.values.firstOrNull { it.username == name }

    fun issueToken(u: User): String = java.util.UUID.randomUUID().toString().replace("-", "").also { tokens[it] = u.id }

    /** 用户 JSON（UserOut） */
    fun userOut(u: User) = linkedMapOf(
        "id" to u.id, "username" to u.username, "nickname" to u.nickname, "avatar" to u.avatar,
        "email" to u.email, "is_admin" to u.isAdmin, "exp" to u.exp, "level" to u.level,
        "name_color" to u.nameColor, "text_effect" to u.textEffect, "is_vip" to u.isVip,
        "vip_expire" to u.vipUntil?.toString(), "balance" to u.coinCents / 100, "page_bg" to u.pageBg,
        "chat_bubble" to u.chatBubble, "created_at" to u.createdAt, "uid" to u.id.toString(),
        "level_effect" to effectOf(u.level),
    )

    /** 他人卡片（作者/好友/粉丝列表公用的字段） */
    fun card(u: User, viewer: User? = null) = linkedMapOf<String, Any?>(
        "id" to u.id, "user_id" to u.id, "username" to u.username, "nickname" to u.nickname, "avatar" to u.avatar,
        "level" to u.level, "level_effect" to effectOf(u.level), "is_vip" to u.isVip,
        "followed" to (viewer?.following?.contains(u.id) == true),
    )

    /**
     * 金币记账：delta 单位为分；余额不足 402。每笔写入账单。
     */
    fun pay(u: User, deltaCents: Int, kind: String, detail: String, momentId: Int = 0) {
        if (u.coinCents + deltaCents < 0) throw HttpErr(402, "金币不足")
        u.coinCents += deltaCents
        u.logs.add(0, linkedMapOf("id" to nextId(), "delta" to deltaCents / 100, "kind" to kind, "detail" to detail,
            "moment_id" to momentId, "balance_after" to u.coinCents / 100, "created_at" to now()))
    }

    /** 仅测试代码调用：给账号加金币 */
    @Synchronized
    fun creditCoins(username: String, amount: Int) {
        pay(userByName(username) ?: throw IllegalArgumentException(username), amount * 100, "test", "测试充值")
    }

    /** 仅测试代码/命令行调用：设为管理员（可审核应用） */
    @Synchronized
    fun makeAdmin(username: String) { userByName(username)!!.isAdmin = true }

    /** 仅测试代码调用：最近发到该邮箱的验证码（替身不发邮件） */
    @Synchronized
    fun lastCode(email: String): String? = codes[email]

    /** 完成一次每日任务：未到上限才加经验，返回本次获得的经验 */
    fun gainExp(u: User, task: String): Int {
        val t = TASKS.first { it.key == task }
        val k = today() + ":" + task
        val done = u.taskDone[k] ?: 0
        if (done >= t.limit) return 0
        u.taskDone[k] = done + 1
        u.exp += t.exp
        return t.exp
    }

    /** 图形验证码：一次有效 */
    fun answerOk(token: String, answer: String) = captchas.remove(token)?.let { it == answer.trim() } == true

    /** 发通知 */
    fun notify(to: Int, type: String, actor: User?, content: String, momentId: Int? = null, commentId: Int? = null) {
        if (actor?.id == to) return
        insert("notifications", mapOf("user_id" to to, "type" to type, "moment_id" to momentId, "comment_id" to commentId,
            "content" to content, "is_read" to false, "is_pinned" to false, "actor_id" to (actor?.id ?: 0),
            "actor_nickname" to actor?.nickname.orEmpty(), "actor_username" to actor?.username.orEmpty(),
            "actor_avatar" to actor?.avatar.orEmpty()))
    }

    /** 保存上传文件，返回可被 ApiClient.absUrl 拼接的相对路径 */
    fun store(dir: String, f: Upload): String {
        val ext = f.name.substringAfterLast('.', "bin").take(8)
        val path = "/uploads/$dir/${nextId()}_${System.nanoTime() % 100000}.$ext"
        files[path] = f
        return path
    }

    // ── 路由 ──
    private class Route(val method: String, val regex: Regex, val names: List<String>, val h: Call.() -> Any?)
    private val routes = mutableListOf<Route>()

    /** 注册路由，spec 形如 "GET api/moments/{id}" */
    fun route(spec: String, h: Call.() -> Any?) {
        val (method, path) = spec.split(" ", limit = 2)
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val rx = Regex("/" + path.replace(Regex("\\{\\w+}"), "([^/]+)"))
        routes.add(Route(method, rx, names, h))
        // 参数少的（更具体的）优先匹配
        routes.sortBy { it.names.size }
    }

    init {
        authRoutes(); momentRoutes(); chatRoutes(); socialRoutes(); storeRoutes(); economyRoutes(); siteRoutes()
        route("GET uploads/{dir}/{name}") {
            val f = files["/uploads/${ps("dir")}/${ps("name")}"] ?: throw HttpErr(404, "文件不存在")
            Raw(200, f.type, f.bytes)
        }
    }

    private fun handle(ex: HttpExchange) {
        val status: Int
        var out: Any?
        try {
            val path = ex.requestURI.rawPath
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                dec(it.substringBefore('=')) to dec(it.substringAfter('=', ""))
            }
            val body = ex.requestBody.readBytes()
            val matched = routes.mapNotNull { r -> r.regex.matchEntire(path)?.let { r to it } }
            val hit = matched.firstOrNull { it.first.method == ex.requestMethod }
                ?: throw HttpErr(if (matched.isEmpty()) 404 else 405, if (matched.isEmpty()) "Not Found" else "Method Not Allowed")
            val params = hit.first.names.zip(hit.second.groupValues.drop(1).map(::dec)).toMap()
            val call = Call(this, ex.requestMethod, params, query, ex.requestHeaders.getFirst("Authorization"),
                ex.requestHeaders.getFirst("Content-Type").orEmpty(), body)
            out = synchronized(this) { hit.first.h(call) }
            status = 200
        } catch (e: HttpErr) {
            out = mapOf("detail" to e.detail); send(ex, e.code, out); return
        } catch (e: Exception) {
            out = mapOf("detail" to (e.message ?: e.toString())); send(ex, 500, out); return
        }
        send(ex, status, out)
    }

    private fun send(ex: HttpExchange, status: Int, out: Any?) {
        val raw = out as? Raw ?: Raw(status, "application/json; charset=utf-8", gson.toJson(out ?: mapOf("ok" to true)).toByteArray())
        ex.responseHeaders.add("Content-Type", raw.type)
        raw.location?.let { ex.responseHeaders.add("Location", it) }
        ex.sendResponseHeaders(raw.status, if (raw.bytes.isEmpty()) -1 else raw.bytes.size.toLong())
        ex.responseBody.use { it.write(raw.bytes) }
    }

    private fun dec(s: String) = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

    /** 在 127.0.0.1 上启动；port = 0 取空闲端口。返回实际端口。 */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> ex.use { handle(it) } }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-http").apply { isDaemon = true } }
        s.start()
        http = s
        base = "http://127.0.0.1:${s.address.port}"
        return s.address.port
    }

    fun stop() { http?.stop(0); http = null }
}

private inline fun HttpExchange.use(block: (HttpExchange) -> Unit) = try { block(this) } finally { close() }

/** 命令行启动：参数为端口（默认 8080）；附带一个管理员账号 admin / admin123 用于审核 */
fun main(args: Array<String>) {
    val server = StubServer()
    val port = server.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    val id = server.nextId()
    server.users[id] = User(id, "admin", "admin123", "管理员", "").apply { isAdmin = true }
    println("Stub server (stand-in backend) on http://127.0.0.1:$port/  — run the app with -Dralmevio.baseUrl=http://127.0.0.1:$port/ (admin / admin123)")
    Thread.currentThread().join()
}

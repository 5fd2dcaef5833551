package com.ralmevio.community.core

import com.ralmevio.community.data.ApiClient

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import org.json.JSONArray
import org.json.JSONObject

import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * 原生界面用的同步 HTTP 客户端：与 ApiService 同一套路由、同一个服务器地址（ApiClient）。
 * 每个方法都会阻塞当前线程，调用方在子线程里调用；token 由调用方显式传入（Prefs.token）。
 */
object Api {
    /** 一次请求的结果：code 为 HTTP 状态码，网络失败时为 -1，body 为原始响应文本。 */
    class Resp(val code: Int, val body: String) {
        fun ok(): Boolean = code in 200..299
        /** 响应体按 JSON 对象解析；不是对象时为 null。 */
        fun json(): JSONObject? = try { JSONObject(body) } catch (e: Exception) { null }
        /** 给用户看的错误文字：优先取服务器的 detail，与 safeCall 的提示一致。 */
        fun errorText(): String {
            if (code == -1) return "网络连接失败，请检查网络"
            if (code == 401) return "登录已过期，请重新登录"
            val detail = json()?.optString("detail", "").orEmpty()
            return detail.ifBlank { "请求失败($code)" }
        }
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
    private val JSON = "application/json; charset=utf-8".toMediaType()

    /** 把相对路径补全成完整 URL（同 ApiClient.absUrl） */
    fun fullUrl(path: String): String = ApiClient.absUrl(path)

    private fun send(method: String, path: String, token: String, body: RequestBody? = null): Resp {
        val b = Request.Builder().url(ApiClient.BASE_URL.trimEnd('/') + path)
        if (token.isNotEmpty()) b.header("Authorization", "Bearer $token")
        if (ApiClient.API_KEY.isNotEmpty()) b.header("X-Api-Key", ApiClient.API_KEY)
        val rb = body ?: if (method == "GET" || method == "DELETE") null else ByteArray(0).toRequestBody()
        return try {
            client.newCall(b.method(method, rb).build()).execute().use { Resp(it.code, it.body?.string() ?: "") }
        } catch (e: Exception) { Resp(-1, "") }
    }
    private fun get(path: String, token: String = "") = send("GET", path, token)
    private fun json(method: String, path: String, body: JSONObject, token: String = "") =
        send(method, path, token, body.toString().toRequestBody(JSON))

    /** 通用 POST（JSON 体） */
    fun post(path: String, body: JSONObject, token: String): Resp = json("POST", path, body, token)

    // ── 账号 ──
    fun login(u: String, pw: String) = json("POST", "/api/auth/login", JSONObject().put("username", u).put("password", pw))
    fun sendCode(email: String, purpose: String) = json("POST", "/api/auth/send_code", JSONObject().put("email", email).put("purpose", purpose))
    fun resetPassword(email: String, code: String, pw: String) =
        json("POST", "/api/auth/reset_password", JSONObject().put("email", email).put("code", code).put("new_password", pw))
    fun me(token: String) = get("/api/auth/me", token)
    fun changePassword(token: String, old: String, new: String) =
        json("POST", "/api/users/change_password", JSONObject().put("old_password", old).put("new_password", new), token)
    fun changeUsername(token: String, name: String, pwd: String) =
        json("POST", "/api/users/change_username", JSONObject().put("new_username", name).put("password", pwd), token)
    fun changeEmail(token: String, email: String, code: String) =
        json("POST", "/api/users/change_email", JSONObject().put("new_email", email).put("code", code), token)
    fun uploadAvatar(token: String, f: File) = uploadFile("/api/users/avatar", "file", f, token) { _, _, _ -> }
    fun chatSetting(token: String, setting: JSONObject) = json("PUT", "/api/users/chat_setting", setting, token)

    // ── 动态 ──
    fun momentDetail(id: Int, token: String) = get("/api/moments/$id", token)
    fun publishMoment(token: String, text: String, images: List<String>, videoUrl: String, channelId: Int): Resp {
        val videos = JSONArray(); if (videoUrl.isNotEmpty()) videos.put(videoUrl)
        return json("POST", "/api/moments", JSONObject().put("content", text).put("images", JSONArray(images))
            .put("videos", videos).put("channel_id", channelId), token)
    }
    fun likeComment(token: String, cid: Int) = send("POST", "/api/moments/comments/$cid/like", token)
    fun channelMoments(cid: Int, token: String) = get("/api/moments/channel/$cid", token)

    // ── 频道 ──
    fun channels(token: String) = get("/api/channels", token)
    fun joinedChannels(token: String) = get("/api/channels/joined", token)
    fun myChannels(token: String) = get("/api/channels/mine", token)
    fun joinChannel(token: String, cid: Int) = send("POST", "/api/channels/$cid/join", token)
    fun createChannel(token: String, name: String, intro: String, image: String) =
        json("POST", "/api/channels", JSONObject().put("name", name).put("intro", intro).put("image", image), token)

    // ── 聊天 ──
    fun pins(token: String) = get("/api/chat/pins", token)
    fun addPin(peerId: Int, token: String) = send("POST", "/api/chat/pins/$peerId", token)
    fun delPin(peerId: Int, token: String) = send("DELETE", "/api/chat/pins/$peerId", token)
    fun conversations(token: String) = get("/api/chat/conversations", token)
    fun friends(token: String) = get("/api/chat/friends", token)
    fun blacklist(token: String) = get("/api/chat/blacklist", token)
    fun addBlacklist(uid: Int, token: String) = send("POST", "/api/chat/blacklist/$uid", token)
    fun delBlacklist(uid: Int, token: String) = send("DELETE", "/api/chat/blacklist/$uid", token)
    fun searchUsers(q: String, token: String) = get("/api/chat/search?q=" + URLEncoder.encode(q, "UTF-8"), token)
    fun messages(peerId: Int, token: String) = get("/api/chat/messages/$peerId", token)
    fun recall(msgId: Int, token: String) = send("POST", "/api/chat/recall/$msgId", token)

    // ── 其它 ──
    fun sign(token: String) = send("POST", "/api/tasks/sign", token)
    fun announcements(token: String) = get("/api/announcements", token)
    fun diaries(token: String) = get("/api/diaries", token)

    /**
     * multipart 上传文件；progress(已发送字节, 总字节, 速度 B/s) 在上传线程上回调。
     */
    fun uploadFile(path: String, field: String, f: File, token: String, progress: (Long, Long, Long) -> Unit): Resp {
        val counted = object : RequestBody() {
            override fun contentType() = "application/octet-stream".toMediaType()
            override fun contentLength() = f.length()
            override fun writeTo(sink: BufferedSink) {
                val total = f.length(); val start = System.currentTimeMillis(); var sent = 0L
                val buf = ByteArray(64 * 1024)
                f.inputStream().use { inp ->
                    while (true) {
                        val n = inp.read(buf); if (n < 0) break
                        sink.write(buf, 0, n); sent += n
                        val ms = System.currentTimeMillis() - start
                        progress(sent, total, if (ms > 0) sent * 1000 / ms else 0)
                    }
                }
            }
        }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(field, f.name, counted).build()
        return send("POST", path, token, body)
    }
}

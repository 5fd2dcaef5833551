/*
 * 桩服务（stand-in）：账号、资料、上传路由的替身实现，不是真实后端。
 * Stand-in routes for auth (register/login/codes/reset), the user's own profile and uploads.
 */
package com.ralmevio.stub

/** 账号与资料 */
internal fun StubServer.authRoutes() {
    fun tokenOut(u: User) = mapOf("access_token" to issueToken(u), "token_type" to "bearer", "user" to userOut(u))
    fun checkCode(email: String, code: String) {
        if (email.isBlank() || codes[email] == null || codes[email] != code) throw HttpErr(400, "验证码错误")
        codes.remove(email)
    }

    route("POST api/auth/send_code") {
        val email = s("email").trim()
        if (!email.contains('@')) throw HttpErr(400, "邮箱格式不正确")
        val purpose = s("purpose", "register")
        // 带了图形验证码就先核对
        sOpt("captcha_token")?.let { if (!answerOk(it, s("answer"))) throw HttpErr(400, "图形验证码错误") }
        val exists = users.values.any { it.email == email }
        if (purpose == "register" && exists) throw HttpErr(400, "该邮箱已注册")
        if (purpose == "reset" && !exists) throw HttpErr(404, "该邮箱未注册")
        codes[email] = (100000 + java.util.Random().nextInt(900000)).toString()
        mapOf("ok" to true, "msg" to "验证码已发送")
    }
    route("POST api/auth/register") {
        val name = s("username").trim()
        val pwd = s("password")
        if (name.length < 2) throw HttpErr(400, "用户名至少 2 个字符")
        if (pwd.length < 6) throw HttpErr(400, "密码至少 6 位")
        if (userByName(name) != null) throw HttpErr(400, "用户名已存在")
        val email = s("email").trim()
        if (email.isNotEmpty()) checkCode(email, s("code"))
        val u = User(nextId(), name, pwd, s("nickname").ifBlank { name }, email)
        users[u.id] = u
        tokenOut(u)
    }
    route("POST api/auth/login") {
        val key = s("username").trim()
        val u = users.values.firstOrNull { it.username == key || (it.email.isNotEmpty() && it.email == key) }
        if (u == null || u.password != s("password")) throw HttpErr(400, "用户名或密码错误")
        tokenOut(u)
    }
    route("POST api/auth/reset_password") {
        val email = s("email").trim()
        checkCode(email, s("code"))
        val u = users.values.firstOrNull { it.email == email } ?: throw HttpErr(404, "该邮箱未注册")
        if (s("new_password").length < 6) throw HttpErr(400, "密码至少 6 位")
        u.password = s("new_password")
        tokens.values.removeAll { it == u.id }
        mapOf("ok" to true, "msg" to "密码已重置")
    }
    route("GET api/auth/me") { userOut(me) }

    // ── 个人资料 ──
    route("GET api/users/me") { userOut(me) }
    route("PUT api/users/me") {
        sOpt("nickname")?.let { me.nickname = it.trim() }
        sOpt("avatar")?.let { me.avatar = it }
        userOut(me)
    }
    route("POST api/users/avatar") { me.avatar = store("avatars", file()); userOut(me) }
    route("POST api/users/images") { me; mapOf("ok" to true, "url" to store("images", file())) }
    route("POST api/users/videos") {
        if (!me.isVip) throw HttpErr(403, "发视频需要开通会员")
        mapOf("ok" to true, "url" to store("videos", file()))
    }

    // ── 云端日记（旧界面 core.Api.diaries 读取） ──
    route("GET api/diaries") { table("diaries").values.filter { it["user_id"] == me.id }.sortedByDescending { it["id"] as Int } }
    route("POST api/diaries") {
        if (s("content").isBlank()) throw HttpErr(400, "内容不能为空")
        insert("diaries", mapOf("user_id" to me.id, "title" to s("title"), "content" to s("content"), "mood" to s("mood"),
            "diary_date" to s("diary_date", today()), "images" to list("images")))
    }
    route("POST api/users/change_username") {
        if (s("password") != me.password) throw HttpErr(400, "密码错误")
        val n = s("new_username").trim()
        if (n.length < 2) throw HttpErr(400, "用户名至少 2 个字符")
        if (userByName(n) != null) throw HttpErr(400, "用户名已存在")
        me.username = n
        mapOf("ok" to true, "msg" to "用户名已修改")
    }
    route("POST api/users/change_password") {
        if (s("old_password") != me.password) throw HttpErr(400, "原密码错误")
        if (s("new_password").length < 6) throw HttpErr(400, "密码至少 6 位")
        me.password = s("new_password")
        mapOf("ok" to true, "msg" to "密码已修改")
    }
    route("POST api/users/change_email") {
        val email = s("new_email").trim()
        checkCode(email, s("code"))
        if (users.values.any { it.email == email }) throw HttpErr(400, "该邮箱已被使用")
        me.email = email
        mapOf("ok" to true, "msg" to "邮箱已修改")
    }
    route("POST api/users/delete_account") {
        if (s("password") != me.password) throw HttpErr(400, "密码错误")
        users.remove(me.id)
        tokens.values.removeAll { it == me.id }
        mapOf("ok" to true, "msg" to "账号已注销")
    }
    route("PUT api/users/chat_setting") {
        sOrNull("chat_theme")?.let { me.chatTheme = it }
        sOrNull("chat_bg")?.let { me.chatBg = it }
        sOrNull("name_color")?.let { me.nameColor = it }
        sOrNull("text_effect")?.let { me.textEffect = it }
        mapOf("ok" to true, "msg" to "已保存")
    }
}

package com.ralmevio.community.testing

import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.RegisterIn
import com.ralmevio.stub.StubServer
import kotlinx.coroutines.runBlocking

/**
 * 测试后端：每个 JVM 只启动一个桩服务（stand-in，见 stubs/），并在 ApiClient 首次使用前
 * 设好 ralmevio.baseUrl（Robolectric 复用类加载器，Retrofit 每个 JVM 只建一次）。
 */
object TestBackend {
    private var started: StubServer? = null
    private var seq = 0

    /** 当前 JVM 的桩服务（未启动时先启动） */
    val server: StubServer get() = start()

    /** 幂等：启动桩服务并设置 ralmevio.baseUrl / ralmevio.aggBaseUrl，返回服务 */
    @Synchronized
    fun start(): StubServer = started ?: StubServer().also {
        it.start(0)
        System.setProperty("ralmevio.baseUrl", it.base + "/")
        System.setProperty("ralmevio.aggBaseUrl", it.base)
        started = it
    }

    /**
     * 通过 ApiClient.api 注册一个新用户，把 token 存进 RalmevioApp.store（即 App 已登录），返回用户名。
     */
    fun loginNewUser(prefix: String): String {
        start()
        // 短名（≤ 9 字）：更长的名字由 MarqueeName 循环滚动，Compose 测试永远等不到空闲
        val name = "$prefix${++seq}"
        val out = runBlocking { ApiClient.api.register(RegisterIn(username = name, password = "secret123")) }
        RalmevioApp.store.token = out.accessToken
        RalmevioApp.store.currentUserJson = com.google.gson.Gson().toJson(out.user)
        RalmevioApp.syncLoginState()
        return name
    }
}

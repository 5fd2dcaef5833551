/*
 * approvedApp creates an external-link app through Repo.api as the logged-in user. It then edits
 * the app's StubServer row to approved status with the given permission flag. startedIntent drains
 * the app's started-Activity queue until an Intent with the wanted action appears.
 */
package com.ralmevio.community.ui.appstore

import com.ralmevio.community.data.AppCreateIn
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.testing.TestBackend
import kotlinx.coroutines.runBlocking

/** 当前登录用户上传一个外链应用，测试代码直接在桩服务上审核通过 */
fun approvedApp(name: String, category: String = "工具", needPermission: Boolean = false): AppOut {
    val a = runBlocking { Repo.api.createApp(AppCreateIn(name, version = "1.0", summary = "$name 简介", category = category, extLink = "https://example.org/$name.apk")) }
    // Writes the row directly, so no review step is needed before the app is listed.
    TestBackend.server.row("apps", a.id).apply { put("status", "approved"); put("need_permission", needPermission) }
    return a
}

/** App 启动过的 Intent 中第一个 action 相符的（之前的被取出丢弃）；没有则 null */
fun startedIntent(action: String): android.content.Intent? =
    generateSequence { org.robolectric.Shadows.shadowOf(com.ralmevio.community.RalmevioApp.instance).nextStartedActivity }
        .firstOrNull { it.action == action }

package com.ralmevio.community.ui.resource

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResourceCreateIn
import com.ralmevio.community.data.ResourceOut
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.ui.appstore.AppResTestHost
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** 资源（resource_detail / resource_upload / resource_mine / resource_search），对进程内桩服务。 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h1400dp")
class ResourceTest {
    // 协程在测试主线程上恢复（与设备上的主线程一致），导航才能在主线程执行
    @get:Rule val compose = createComposeRule(StandardTestDispatcher())
    private lateinit var nav: NavHostController

    private fun open(route: String) {
        compose.setContent { AppResTestHost { nav = it } }
        compose.runOnIdle { nav.navigate(route) }
    }

    private fun login(p: String) = TestBackend.loginNewUser(p).also { RalmevioApp.syncLoginState() }

    /** 另一个用户上传资源，再换成新登录的用户 */
    private fun othersResource(name: String, price: Int = 0): ResourceOut {
        login("uploader")
        val r = runBlocking { Repo.api.createResource(ResourceCreateIn(name, summary = "简介", downloadUrl = "https://example.org/$name.zip", isPaid = price > 0, price = price)) }
        return r
    }

    @Test fun uploadFreeResourceThenListedInMine() {
        login("upres")
        open("resource_upload")
        compose.waitUntilAtLeastOneExists(hasText("上传资源"), 10_000)
        compose.onNode(hasSetTextAction() and hasText("请输入资源名称")).performTextInput("上传资源甲")
        compose.onNode(hasSetTextAction() and hasText("请粘贴文件直链 URL")).performTextInput("https://example.org/a.zip")
        compose.onNodeWithText("提交").performClick()
        compose.waitUntil(10_000) { runBlocking { Repo.api.myResources() }.items.any { it.name == "上传资源甲" } }
        val mine = runBlocking { Repo.api.myResources() }.items.single()
        assertEquals(false to "https://example.org/a.zip", mine.isPaid to mine.downloadUrl)
        compose.runOnIdle { nav.navigate("resource_mine") }
        compose.waitUntilAtLeastOneExists(hasText("上传资源甲"), 10_000)
    }

}

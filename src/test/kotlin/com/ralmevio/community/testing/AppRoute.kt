package com.ralmevio.community.testing

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
import com.ralmevio.community.MainActivity
import com.ralmevio.community.data.GlobalNav
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/** 本测试用 launchApp 打开的 Activity，由 [AppComposeRule] 在测试结束时关掉 */
private val opened = mutableListOf<ActivityScenario<MainActivity>>()

/**
 * 测试规则：createEmptyComposeRule，另在测试结束时（Robolectric 复位之前）关掉 launchApp 打开的
 * Activity。Robolectric 不会结束它，它的组合会留在主线程上运行（还会改写 GlobalNav.nav），让后面的
 * 测试等不到空闲。
 */
class AppComposeRule(private val rule: ComposeTestRule = createEmptyComposeRule()) : ComposeTestRule by rule {
    override fun apply(base: Statement, description: Description): Statement = rule.apply(object : Statement() {
        override fun evaluate() = try { base.evaluate() } finally { opened.forEach { it.close() }; opened.clear(); GlobalNav.nav = null }
    }, description)
}

/** 启动 MainActivity（测试须用 [AppComposeRule]） */
fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { opened += it }

/**
 * 测试用：像用户一样启动 MainActivity（登录门、标签栏、App 的 NavHost），等广场首页出现后
 * 打开 route；返回 App 的 NavHost 控制器（读当前路由用）。先登录（TestBackend.loginNewUser）再调用。
 */
fun ComposeTestRule.openRoute(route: String): NavController {
    launchApp()
    waitUntil(30_000) { GlobalNav.nav?.currentDestination?.route == "square" }
    val nav = GlobalNav.nav!!
    if (route != "square") runOnUiThread { nav.navigate(route) }
    waitForIdle()
    return nav
}

/**
 * 要先等一条提示条（Snackbar，4 s）走完的等待时限：虚拟时钟逐帧走完它，负载下（两个 fork、四核）
 * 超过 15 s。
 */
const val SNACKBAR_WAIT_MS = 30_000L

/** 等屏上出现 [text]（substring：部分匹配）；等待中让主 Looper 跑（网络回来后协程在主线程继续） */
fun ComposeTestRule.waitText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) = waitUntil(timeoutMs) {
    shadowOf(Looper.getMainLooper()).idle()
    onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
}

/** 算术验证题 "a + b = ?" 的答案 */
fun captchaAnswer(question: String): String =
    Regex("""(\d+) \+ (\d+)""").find(question)!!.destructured.let { (a, b) -> "${a.toInt() + b.toInt()}" }

/** 验证题弹窗出现后，在"答案"框填上答案 */
fun ComposeTestRule.solveCaptcha() {
    waitText(" = ?", substring = true)
    val q = onNode(hasText(" = ?", substring = true)).fetchSemanticsNode().config[SemanticsProperties.Text].first().text
    onNode(hasText("答案") and hasSetTextAction()).performTextInput(captchaAnswer(q))
}

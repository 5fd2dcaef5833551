/*
 * Provides the shared setup for UI tests that launch MainActivity. AppComposeRule wraps an empty
 * compose rule and runs effect coroutines on a test dispatcher that drains at each idle check.
 * After each test it closes activities opened through launchApp and idles the main looper.
 * openRoute, waitText and solveCaptcha build on that rule to open a screen, wait for text and
 * answer the sum captcha.
 */
package com.ralmevio.community.testing

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import com.ralmevio.community.MainActivity
import com.ralmevio.community.data.GlobalNav
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestDispatcher
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/** 本测试用 launchApp 打开的 Activity，由 [AppComposeRule] 在测试结束时关掉 */
private val opened = mutableListOf<ActivityScenario<MainActivity>>()

/**
 * 测试规则：createEmptyComposeRule，另在测试结束时（Robolectric 复位之前）关掉 launchApp 打开的
 * Activity。Robolectric 不会结束它，它的组合会留在主线程上运行（还会改写 GlobalNav.nav），让后面的
 * 测试等不到空闲。
 * 效果协程跑在 StandardTestDispatcher（[effects]）上：safeCall 之后的代码排回测试线程（主线程），
 * 像真机一样。每次等空闲（waitForIdle、查节点、点击、waitUntil 等）都先跑完已排到的协程。
 * 测试收尾后再让主 Looper 跑完：Compose 的全局快照变更通知排在那里，Robolectric 复位时丢掉它，
 * 同一进程里后面的测试就再也等不到空闲。
 */
@OptIn(ExperimentalTestApi::class)
class AppComposeRule(private val effects: TestDispatcher = StandardTestDispatcher(), private val rule: ComposeTestRule = createEmptyComposeRule(effects)) : ComposeTestRule by rule {
    /** Espresso 的空闲检查（Robolectric 下 Compose 每轮等空闲都会调它）：跑完当前时刻排到的协程 */
    private val queued = object : IdlingResource {
        override fun getName() = "AppComposeRule.effects"
        // Running the coroutines due now and then always reporting idle means each idle wait first
        // drains queued effects and never blocks on this resource.
        override fun isIdleNow(): Boolean { effects.scheduler.runCurrent(); return true }
        override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
    }

    /** 等待中也让主 Looper 跑：全局快照的变更通知、Dialog 窗口、Activity 的协程都排在主 Looper 上 */
    override fun waitUntil(timeoutMillis: Long, condition: () -> Boolean) = rule.waitUntil(timeoutMillis) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    // The inner statement registers the idling resource before the test, then closes opened
    // activities, clears GlobalNav.nav and unregisters, even if the test throws.
    override fun apply(base: Statement, description: Description): Statement = rule.apply(object : Statement() {
        override fun evaluate() = try { IdlingRegistry.getInstance().register(queued); base.evaluate() } finally {
            opened.forEach { it.close() }; opened.clear(); GlobalNav.nav = null; IdlingRegistry.getInstance().unregister(queued)
        }
    }, description).let { test -> object : Statement() {
        // The outer statement idles the main looper only after the compose rule's own teardown has
        // finished.
        override fun evaluate() = try { test.evaluate() } finally { shadowOf(Looper.getMainLooper()).idle() }
    } }
}

/** 启动 MainActivity（测试须用 [AppComposeRule]） */
fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { opened += it }

/**
 * 测试用：像用户一样启动 MainActivity（登录门、标签栏、App 的 NavHost），等广场首页出现后
 * 打开 route；返回 App 的 NavHost 控制器（读当前路由用）。先登录（TestBackend.loginNewUser）再调用。
 */
fun ComposeTestRule.openRoute(route: String): NavController {
    launchApp()
    // Waits up to 30 s for the app to reach the square route. waitUntil throws on timeout, so the
    // nav read below is set.
    waitUntil(30_000) { GlobalNav.nav?.currentDestination?.route == "square" }
    val nav = GlobalNav.nav!!
    // Navigation runs on the UI thread. For "square" itself the app is already there.
    if (route != "square") runOnUiThread { nav.navigate(route) }
    waitForIdle()
    return nav
}

/**
 * 要先等一条提示条（Snackbar，4 s）走完的等待时限：虚拟时钟逐帧走完它，负载下（两个 fork、四核）
 * 超过 15 s。
 */
const val SNACKBAR_WAIT_MS = 30_000L

/** 等屏上出现 [text]（substring：部分匹配） */
fun ComposeTestRule.waitText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) = waitUntil(timeoutMs) {
    // Any one matching node is enough.
    onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
}

/** 算术验证题 "a + b = ?" 的答案 */
fun captchaAnswer(question: String): String =
    Regex("""(\d+) \+ (\d+)""").find(question)!!.destructured.let { (a, b) -> "${a.toInt() + b.toInt()}" }

/** 验证题弹窗出现后，在"答案"框填上答案 */
fun ComposeTestRule.solveCaptcha() {
    // Waits for the question text, reads the first Text value of that node, and types the computed
    // sum into the field labelled "答案" that accepts text input. For example, "3 + 4 = ?" gives
    // "7".
    waitText(" = ?", substring = true)
    val q = onNode(hasText(" = ?", substring = true)).fetchSemanticsNode().config[SemanticsProperties.Text].first().text
    onNode(hasText("答案") and hasSetTextAction()).performTextInput(captchaAnswer(q))
}

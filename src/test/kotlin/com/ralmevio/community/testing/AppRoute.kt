package com.ralmevio.community.testing

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
import com.ralmevio.community.MainActivity
import com.ralmevio.community.data.GlobalNav
import org.robolectric.Shadows.shadowOf

/**
 * 测试用：像用户一样启动 MainActivity（登录门、标签栏、App 的 NavHost），等广场首页出现后
 * 打开 route；返回 App 的 NavHost 控制器（读当前路由用）。先登录（TestBackend.loginNewUser）再调用。
 */
fun ComposeTestRule.openRoute(route: String): NavController {
    ActivityScenario.launch(MainActivity::class.java)
    waitUntil(30_000) { GlobalNav.nav?.currentDestination?.route == "square" }
    val nav = GlobalNav.nav!!
    if (route != "square") runOnUiThread { nav.navigate(route) }
    waitForIdle()
    return nav
}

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

/*
 * Drives the scan route under Robolectric without a camera by building ML Kit Barcode objects over
 * a dynamic proxy and passing them to the handler held in BarcodeScanHandler.current. Each test
 * logs in through TestBackend, opens "scan?from=test", calls scan(), and then acts on the result
 * dialog. Outcomes are checked through the nav controller, the shadow application, the latest
 * toast or the backend's own HTTP API. scan() has to run after openRoute, because it first waits
 * for the handler to be registered.
 */
package com.ralmevio.community.ui.scan

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.gson.Gson
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.UserOut
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.waitText
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL

/** 扫一扫（scan?from=）：相机是设备，这里像 ML Kit 分析器那样把识别出的条码交给扫码页。 */
@RunWith(RobolectricTestRunner::class)
class ScanScreenTest {
    @get:Rule val compose = AppComposeRule()


    /** 分析器交付一个原始内容为 [text] 的二维码，等结果弹窗出现 */
    private fun scan(text: String) {
        // The handler is non-null only once the scan screen has registered it; invoking it before
        // that would throw at the !! below.
        compose.waitUntil(10_000) { BarcodeScanHandler.current != null }
        // The proxy answers only the raw value, display value, format and value-type getters;
        // every other BarcodeSource call gets null.
        val source = Proxy.newProxyInstance(BarcodeSource::class.java.classLoader, arrayOf(BarcodeSource::class.java)) { _, m, _ ->
            when (m.name) {
                "getRawValue", "getDisplayValue" -> text
                "getFormat" -> Barcode.FORMAT_QR_CODE
                "getValueType" -> Barcode.TYPE_TEXT
                else -> null
            }
        } as BarcodeSource
        // Delivered on the UI thread as a one-element list, the same shape an analyzer result has.
        compose.runOnUiThread { BarcodeScanHandler.current!!(listOf(Barcode(source))) }
        compose.waitText("识别结果", substring = true)
    }

    /**
     * Talks to the test backend directly, with no headers set here; a non-2xx status makes
     * inputStream throw, which fails the test.
     */
    private fun http(method: String, path: String): String {
        val c = URL(TestBackend.server.base + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        return c.inputStream.bufferedReader().readText()
    }

    @Test fun userCodeOpensProfile() {
        // The peer's id is read while the peer is still the stored user. The second login then
        // replaces it, so the scanner is logged in when the route opens.
        TestBackend.loginNewUser("peer")
        val peerId = Gson().fromJson(RalmevioApp.store.currentUserJson, UserOut::class.java).id
        TestBackend.loginNewUser("scan")
        val nav = compose.openRoute("scan?from=test")
        scan("RALMEVIO:USER:$peerId")
        compose.onNodeWithText("打开主页").performClick()
        compose.waitUntil(10_000) { nav.currentDestination?.route == "user/{id}" }
        assertEquals(peerId, nav.currentBackStackEntry!!.arguments!!.getInt("id"))
    }

    @Test fun loginCodeConfirmsDesktopLogin() {
        TestBackend.loginNewUser("scan")
        // The POST body is expected to hold a RALMEVIO:LOGIN:<code> payload. For a body containing
        // RALMEVIO:LOGIN:ab12 the captured group is "ab12"; if there is no match, the test fails
        // at the !!.
        val code = Regex("RALMEVIO:LOGIN:(\\w+)").find(http("POST", "/api/auth/qr_session"))!!.groupValues[1]
        val nav = compose.openRoute("scan?from=test")
        scan("RALMEVIO:LOGIN:$code")
        compose.onNodeWithText("确认登录").performClick()
        compose.waitUntil(10_000) { nav.currentDestination?.route == "square" }
        assertEquals("✅ 登录确认成功，电脑端即将进入", ShadowToast.getTextOfLatestToast())
        // The backend itself must report the session as confirmed, not only the app showing the
        // toast.
        assertTrue(http("GET", "/api/auth/qr_session/$code").contains("\"confirmed\":true"))
    }

    /** 主页链接里的数字大过 Int 时不当作用户，按网页链接处理，不会崩。 */
    @Test fun oversizedProfileLinkIsTreatedAsAWebLink() {
        TestBackend.loginNewUser("scan")
        compose.openRoute("scan?from=test")
        // 99999999999 is above Int.MAX_VALUE (2147483647), so this id cannot be read as an Int.
        scan("https://community.example/user/99999999999")
        compose.onNodeWithText("打开链接").assertExists()
    }

    @Test fun webLinkOpensBrowserAndPlainTextIsShown() {
        TestBackend.loginNewUser("scan")
        compose.openRoute("scan?from=test")
        scan("https://example.org/page")
        compose.onNodeWithText("打开链接").performClick()
        // The shadow returns the intent started by the open-link action, or null if nothing was
        // started.
        val open = shadowOf(RalmevioApp.instance).nextStartedActivity
        // Pairing action and URI checks both values in one assertion.
        assertEquals(Intent.ACTION_VIEW to "https://example.org/page", open.action to open.dataString)
        // A second scan on the same screen, now with text that is neither an app code nor a link.
        scan("只是一段文字")
        compose.onNodeWithText("文本内容", substring = true).assertExists()
        compose.onNodeWithText("只是一段文字", substring = true).assertExists()
        compose.onNodeWithText("知道了").performClick()
        // Passes only once no result dialog text is left in the tree.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("识别结果", substring = true).fetchSemanticsNodes().isEmpty() }
    }
}

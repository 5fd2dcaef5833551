package com.ralmevio.community.ui.auth

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/** 外部应用带 callback 启动授权页：已登录且用户确认后拿到游戏 token 并跳回 callback。 */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyAuthActivityTest {
    /**
     * Uri.encode keeps the callback as one query value; setup runs the Activity through create to
     * resume.
     */
    private fun start() = Robolectric.buildActivity(
        ThirdPartyAuthActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse("ralmevio://authorize?callback=" + Uri.encode("demogame://auth/back")))
    ).setup()

    @Test fun loggedInUserGetsGameTokenSentBack() {
        val name = TestBackend.loginNewUser("tp")
        val ctl = start()
        // Nothing is sent until the user confirms the callback address in the dialog.
        ShadowLooper.idleMainLooper()
        // A started intent may be recorded on the application or on the Activity, so both queues
        // are checked.
        assertNull(shadowOf(RalmevioApp.instance).nextStartedActivity ?: shadowOf(ctl.get()).nextStartedActivity)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The token arrives asynchronously, so the main looper is pumped every 50 ms for up to 10
        // s.
        val deadline = System.currentTimeMillis() + 10_000
        var next: Intent? = null
        while (next == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(); Thread.sleep(50)
            next = shadowOf(RalmevioApp.instance).nextStartedActivity ?: shadowOf(ctl.get()).nextStartedActivity
        }
        val back = next!!.data!!
        assertEquals("demogame", back.scheme)
        assertTrue(back.getQueryParameter("token")!!.isNotBlank())
        // loginNewUser registers without a nickname, so the username is expected back.
        assertEquals(name, back.getQueryParameter("nickname"))
    }

    @Test fun loggedOutIsRefused() {
        // The backend is started first so the base URLs are set before the Activity makes any
        // call.
        TestBackend.start(); RalmevioApp.store.clear()
        val ctl = start()
        assertTrue(ctl.get().isFinishing)
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(ctl.get()).resultCode)
    }
}

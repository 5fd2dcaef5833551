/*
 * Seeds the crash log file with an exception line, opens the diagnostic log route, and runs the
 * whole life of the log in one sequence. The text must appear, export must write a file under the
 * app's external logs directory, share must launch a chooser intent, and clear must empty both the
 * screen and CrashCatcher's log. Clearing comes last because the earlier steps need the log to
 * exist.
 */
package com.ralmevio.community.ui.mine

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralmevio.community.CrashCatcher
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.waitText
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DiagLogScreenTest {
    @get:Rule val compose = AppComposeRule()

    @Test fun viewExportShareClear() {
        TestBackend.loginNewUser("diag")
        val ctx = RalmevioApp.context
        CrashCatcher.logFile(ctx).writeText("java.lang.IllegalStateException: boom")
        compose.openRoute("diag_log")
        compose.waitText("boom", substring = true)

        compose.onNodeWithText("导出").performClick()
        // orEmpty turns a null from listFiles, as when the directory does not exist yet, into an
        // empty array.
        compose.waitUntil(5000) { File(ctx.getExternalFilesDir(null), "logs").listFiles().orEmpty().isNotEmpty() }

        compose.onNodeWithText("分享").performClick()
        val started = shadowOf(RalmevioApp.instance).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)

        compose.onNodeWithText("清空").performClick()
        compose.onNodeWithText("暂无崩溃日志").assertExists()
        assertFalse(CrashCatcher.hasLog(ctx))
    }
}

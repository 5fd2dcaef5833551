/*
 * Checks that the first two switches on the settings screen write through to the app's preference
 * store.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.testing.AppComposeRule
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.testing.openRoute
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val compose = AppComposeRule()

    @Test fun switchesPersist() {
        TestBackend.loginNewUser("set")
        compose.openRoute("settings")
        val switches = compose.onAllNodes(isToggleable())
        // The switches are taken by position. The assertions only pass if notifications and image
        // cache were both on before these clicks.
        switches[0].performClick()
        switches[1].performClick()
        compose.waitForIdle()
        assertFalse(RalmevioApp.store.notifyEnabled)
        assertFalse(RalmevioApp.store.imageCacheEnabled)
    }
}

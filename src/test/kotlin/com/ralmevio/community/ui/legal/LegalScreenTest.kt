/*
 * Renders the legal screen with the privacy type, checks that its title and body heading appear,
 * and checks that the back icon, found by its content description, calls onBack.
 */
package com.ralmevio.community.ui.legal

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LegalScreenTest {
    @get:Rule val compose = createComposeRule()

    @Test fun readsPrivacyPolicyAndGoesBack() {
        var back = false
        compose.setContent { LegalScreen(onBack = { back = true }, type = LegalType.PRIVACY) }
        compose.onNodeWithText("用户隐私政策").assertExists()
        // Uses a substring match because the bracketed heading sits inside a longer text node.
        compose.onNodeWithText("【用户隐私政策】", substring = true).assertExists()
        compose.onNodeWithContentDescription("返回").performClick()
        assertTrue(back)
    }
}

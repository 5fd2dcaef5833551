/*
 * Parses one markup string and checks the text and spans. {#ff0000}…{/} colours red, **…** bolds,
 * __…__ underlines.
 */
package com.ralmevio.community.ui.common

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RichTextTest {
    @Test fun colourBoldAndUnderlineMarkup() {
        val s = RichText.parse("a{#ff0000}red{/}**b**__u__{#12}", Color.Black)
        // a + red + b + u gives aredbu; the markers disappear, while the unclosed {#12} stays as
        // literal text.
        assertEquals("aredbu{#12}", s.text)
        val red = s.spanStyles.first { it.item.color == Color(0xFFFF0000) }
        assertEquals("red", s.text.substring(red.start, red.end))
        val bold = s.spanStyles.first { it.item.fontWeight == FontWeight.Bold }
        assertEquals("b", s.text.substring(bold.start, bold.end))
        assertTrue(s.spanStyles.any { it.item.textDecoration == TextDecoration.Underline && s.text.substring(it.start, it.end) == "u" })
    }
}

/*
 * Checks that the sticker label list has 199 entries, and that each label opens
 * emoji_qf/<label>.png from the assets (each stream is closed). Also checks that the three QfFont
 * loaders return non-null fonts.
 */
package com.ralmevio.community.ui.common

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.ralmevio.community.ui.theme.QfFont
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QfEmojiAssetsTest {
    @Test fun everyStickerLabelAndFontHasItsAsset() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        assertEquals(199, EMOJI_LABELS.size)
        EMOJI_LABELS.forEach { ctx.assets.open("emoji_qf/$it.png").close() }
        assertNotNull(QfFont.hei(ctx)); assertNotNull(QfFont.game(ctx)); assertNotNull(QfFont.tuijian(ctx))
    }
}

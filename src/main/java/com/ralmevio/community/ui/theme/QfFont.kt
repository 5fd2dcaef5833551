/*
 * Loads three bundled asset fonts on first request and keeps each resulting FontFamily in a
 * private field for later calls.
 */
package com.ralmevio.community.ui.theme

import android.content.Context
import android.graphics.Typeface
import androidx.compose.ui.text.font.FontFamily

object QfFont {
    private var hei: FontFamily? = null
    private var game: FontFamily? = null
    private var tuijian: FontFamily? = null

    /**
     * Any exception from a missing or unreadable asset becomes null instead of propagating.
     */
    private fun loadFromAsset(ctx: Context, path: String): FontFamily? =
        try {
            FontFamily(Typeface.createFromAsset(ctx.assets, path))
        } catch (e: Exception) {
            null
        }

    fun hei(ctx: Context): FontFamily? {
        // A null result leaves the field null, so the next call tries the asset again.
        if (hei == null) hei = loadFromAsset(ctx, "fonts/simhei.ttf")
        return hei
    }

    fun game(ctx: Context): FontFamily? {
        if (game == null) game = loadFromAsset(ctx, "fonts/Ex_GameFont.ttf")
        return game
    }

    fun tuijian(ctx: Context): FontFamily? {
        if (tuijian == null) tuijian = loadFromAsset(ctx, "fonts/tuijian.ttf")
        return tuijian
    }
}

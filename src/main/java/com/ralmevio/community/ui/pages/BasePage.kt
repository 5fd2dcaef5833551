package com.ralmevio.community.ui.pages

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.ralmevio.community.core.Api
import com.ralmevio.community.core.Cache
import com.ralmevio.community.ui.Ui

/** Base of every screen: background thread + cache-first data + common chrome. */
abstract class BasePage(protected val ctx: Context) {
    protected val ui = Handler(Looper.getMainLooper())

    abstract fun build(): View

    /** run [job] off the main thread, deliver on main. */
    protected fun <T> bg(job: () -> T?, done: (T?) -> Unit) {
        Thread {
            var r: T? = null
            // Any exception becomes a null result, so done always runs, on the main thread, and
            // must handle null.
            try { r = job() } catch (_: Exception) {}
            ui.post { done(r) }
        }.start()
    }

    /** Cache-first: serve a fresh cache immediately, revalidate in background.
     *  [job] returns a Resp (cached when ok); [done] gets a Resp, or null on failure. */
    protected fun bgCached(cacheKey: String, maxAgeMs: Long = 21_600_000L,
                          job: () -> Api.Resp?, done: (Api.Resp?) -> Unit) {
        // 21,600,000 ms is six hours.
        val stale = Cache.getApiFresh(ctx, cacheKey, maxAgeMs)
        // A fresh cache entry makes done run twice: once here with the cached body as a 200, then
        // again with the network result, so callers must tolerate repainting.
        if (stale != null) ui.post { done(Api.Resp(200, stale)) }   // instant paint from cache
        Thread {
            var r: Api.Resp? = null
            try { r = job() } catch (_: Exception) {}
            // Only ok responses overwrite the cache; a failed refresh keeps the old entry for the
            // next visit.
            if (r != null && r.ok()) Cache.putApi(ctx, cacheKey, r.body)
            ui.post { done(r) }
        }.start()
    }

    protected fun dp(v: Float) = Ui.dp(ctx, v)

    /** Wrap [content] with a page title. */
    protected fun page(title: String, content: View): View = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL; setBackgroundColor(Ui.BG)
        addView(TextView(ctx).apply {
            text = title; textSize = 20f; setTextColor(Ui.TEXT); setTypeface(typeface, Typeface.BOLD)
            setPadding(dp(18f), dp(18f), dp(18f), dp(12f))
        })
        // Height 0 with weight 1 lets the scroll area take all space left under the title.
        addView(ScrollView(ctx).apply { isFillViewport = true; addView(content) },
            LinearLayout.LayoutParams(-1, 0, 1f))
    }
}

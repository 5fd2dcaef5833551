/*
 * Runs the app end to end under Robolectric: it starts the test backend, starts SplashActivity,
 * and polls until that activity starts the next one. It then builds MainActivity from the captured
 * intent and lets the main looper run so the first screen's requests can finish. Finally it walks
 * the view tree and Compose semantics to print every visible text, and draws the decor view into a
 * PNG.
 */
package com.ralmevio.community

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ralmevio.community.testing.TestBackend
import com.ralmevio.community.ui.auth.SplashActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command (not part of the test suite: its name doesn't end in Test).
 * Starts the stub server (stubs/), runs the app in its host, Robolectric, from the launcher
 * SplashActivity through the splash and the splash ad to MainActivity, then prints the texts on
 * screen and writes a screenshot to target/app-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test fun start() {
        TestBackend.start()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next: Intent? = null
        // Gives the splash screen and its ad at most one minute of wall time to hand over.
        val deadline = System.currentTimeMillis() + 60_000
        while (next == null && System.currentTimeMillis() < deadline) {
            // Each pass moves the main looper on by 100 ms and sleeps 10 ms of real time so work
            // on other threads can finish before nextStartedActivity is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
            next = app.nextStartedActivity
        }
        assertNotNull("SplashActivity did not start MainActivity", next)
        // Building from the captured intent keeps any extras that SplashActivity put on it.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // 等首屏的网络请求回来
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(30) }
        val root = main.window.decorView
        println("==== on screen ====")
        texts(root).forEach { println(it) }
        val out = File("target/app-screen.png").absoluteFile
        // Width and height are raised to at least 1 because Bitmap.createBitmap rejects zero
        // sizes, for example when the view has not been laid out.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("==== screenshot: $out ====")
    }

    /**
     * Compose roots are read through their semantics tree, view groups through their children in
     * order, and plain TextViews directly.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewRootForTest -> texts(v.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    private fun texts(n: SemanticsNode): List<String> {
        val c = n.config
        // Editable text is shown in brackets and content descriptions in parentheses to tell them
        // apart from plain text. Blank entries are dropped.
        val own = listOfNotNull(
            c.getOrNull(SemanticsProperties.EditableText)?.let { "[$it]" },
            c.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "($it)" },
        ).filter { it.isNotBlank() }
        // Parent text comes before its children's, so the output follows the semantics tree depth
        // first.
        return own + n.children.flatMap { texts(it) }
    }
}

/*
 * Shows one media item full screen on black, chosen by the intent's "url" and "video" extras, with
 * a close button in the top-end corner. Videos play in a looping VideoView. Images are downloaded
 * on a background thread and toggle between normal and 2.2x size with a double tap.
 */
package com.ralmevio.community.ui

import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.ralmevio.community.core.Api

import java.net.URL

class ImageViewerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url") ?: ""
        val isVideo = intent.getBooleanExtra("video", false)
        val ctx = this
        val root = FrameLayout(ctx).apply { setBackgroundColor(Color.BLACK) }
        // 关闭按钮
        root.addView(TextView(ctx).apply {
            text = "✕"; textSize = 22f; setTextColor(Color.WHITE)
            setPadding(Ui.dp(ctx,18f),Ui.dp(ctx,14f),Ui.dp(ctx,18f),Ui.dp(ctx,14f))
            setOnClickListener { finish() }
        }, FrameLayout.LayoutParams(-2,-2,Gravity.TOP or Gravity.END))

        if (isVideo) {
            val vv = VideoView(ctx)
            root.addView(vv, FrameLayout.LayoutParams(-1,-2).apply{gravity=Gravity.CENTER})
            vv.setVideoURI(Uri.parse(Api.fullUrl(url)))
            // Looping is set and playback starts only once the player is prepared.
            vv.setOnPreparedListener { it.isLooping=true; vv.start() }
        } else {
            val iv = ImageView(ctx).apply { scaleType=ImageView.ScaleType.FIT_CENTER }
            root.addView(iv, FrameLayout.LayoutParams(-1,-1).apply{gravity=Gravity.CENTER})
            Thread {
                // Any network or decode exception is swallowed, so the viewer just stays black
                // with the close button.
                try {
                    // use closes the stream after decoding; a null bitmap from undecodable data
                    // leaves the view empty.
                    val bmp = URL(Api.fullUrl(url)).openStream().use { BitmapFactory.decodeStream(it) }
                    runOnUiThread { if(bmp!=null) iv.setImageBitmap(bmp) }
                } catch (_: Exception) {}
            }.start()
            // 双击放大切换
            var zoomed = false
            // The gesture listener is wrapped in a GestureDetector and an OnTouchListener that
            // forwards every touch to it, so double taps on the image toggle the zoom.
            iv.setOnTouchListener(object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    zoomed = !zoomed
                    // Scaling uses the view's default center pivot, so the image enlarges around
                    // its middle rather than the tapped point.
                    iv.scaleX = if (zoomed) 2.2f else 1f
                    iv.scaleY = if (zoomed) 2.2f else 1f
                    return true
                }
            }.let { gd -> GestureDetector(ctx, gd).let { det -> View.OnTouchListener { _, evt -> det.onTouchEvent(evt) } } })
            // 提示
            root.addView(TextView(ctx).apply{
                text="双击放大 / 再次双击还原"; textSize=11f; setTextColor(Color.parseColor("#9CA3AF"))
                gravity=Gravity.CENTER; setPadding(0,Ui.dp(ctx,16f),0,Ui.dp(ctx,16f))
            }, FrameLayout.LayoutParams(-1,-2,Gravity.BOTTOM))
        }
        setContentView(root)
    }
}

/*
 * Builds a compose screen where the user writes text, attaches images or a video, and publishes
 * the result as a moment. Picking media starts a system chooser; onActivityResult copies the
 * chosen content into a cache file on a background thread, uploads it, and stores the returned url
 * in imageUrls or videoUrl while adding a thumbnail or chip to imgRow. The send button reads the
 * trimmed text plus those stored urls and publishes them on another thread, closing the screen
 * only on success. Upload progress is posted back to the UI thread through showProgress and hidden
 * when the upload ends.
 */
package com.ralmevio.community.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ralmevio.community.core.Api
import com.ralmevio.community.core.Cache
import com.ralmevio.community.core.Prefs
import java.io.File

/** 发帖：文字 + 可选图片多张（上传到服务器后取返回 url） */
class PostMomentActivity : AppCompatActivity() {
    /**
     * Urls returned by image uploads, in upload order; entries are only added inside
     * runOnUiThread, so the list is changed on the UI thread.
     */
    private val imageUrls = ArrayList<String>()
    /**
     * Read from the "channel_id" extra, defaulting to 0; a positive value switches the title to
     * the channel wording, and the value is always passed through to publish.
     */
    private var channelId = 0
    /**
     * Assigned in onCreate before any click or activity result can reach addThumb, addVideoChip or
     * showProgress.
     */
    private lateinit var imgRow: LinearLayout
    private lateinit var progressTv: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        channelId = intent.getIntExtra("channel_id", 0)
        val root = LinearLayout(this).also { it.orientation = LinearLayout.VERTICAL; it.setBackgroundColor(Ui.BG) }

        val top = LinearLayout(this).also {
            it.orientation = LinearLayout.HORIZONTAL; it.gravity = Gravity.CENTER_VERTICAL
            it.setPadding(Ui.dp(this, 14f), Ui.dp(this, 14f), Ui.dp(this, 14f), Ui.dp(this, 6f))
        }
        top.addView(Ui.tv(this, "‹ 取消", 15f, Ui.TEXT_SUB, true).also { it.setOnClickListener { finish() } })
        top.addView(Ui.tv(this, if (channelId > 0) "发到频道" else "发布动态", 16f, Ui.TEXT, true).also {
            it.setPadding(Ui.dp(this, 12f), 0, 0, 0)
        })
        // Zero-width spacer with weight 1 takes the leftover width, pushing the send label to the
        // right edge.
        top.addView(View(this), LinearLayout.LayoutParams(0, 1, 1f))
        val send = Ui.tv(this, "发布", 15f, Ui.CYAN, true)
        top.addView(send)
        root.addView(top)

        val edit = EditText(this).apply {
            hint = "分享点什么…"
            setHintTextColor(Ui.TEXT_SUB); setTextColor(Ui.TEXT); textSize = 16f
            gravity = Gravity.TOP; background = null
            setPadding(Ui.dp(this@PostMomentActivity, 16f), Ui.dp(this@PostMomentActivity, 10f),
                Ui.dp(this@PostMomentActivity, 16f), Ui.dp(this@PostMomentActivity, 10f))
            setLineSpacing(0f, 1.4f)
        }
        val scroll = ScrollView(this).apply { addView(edit) }
        // Width -1 (match parent) and height 0 with weight 1 make the editor fill all height left
        // between the top bar and the bottom rows.
        root.addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f))

        imgRow = LinearLayout(this).also {
            it.orientation = LinearLayout.HORIZONTAL
            it.setPadding(Ui.dp(this, 16f), Ui.dp(this, 6f), Ui.dp(this, 16f), Ui.dp(this, 14f))
        }
        val addImg = Ui.tv(this, "+ 图片", 13f, Ui.CYAN, true).also {
            it.setPadding(Ui.dp(this, 14f), Ui.dp(this, 8f), Ui.dp(this, 14f), Ui.dp(this, 8f))
            it.background = Ui.roundStroke(Ui.CARD, Ui.CYAN, 12, this)
            it.setOnClickListener {
                val i = Intent(Intent.ACTION_GET_CONTENT).apply { type = "image/*" }
                // The chosen image returns through onActivityResult tagged with REQ_IMG.
                startActivityForResult(Intent.createChooser(i, "选择图片"), REQ_IMG)
            }
        }
        imgRow.addView(addImg)
        val addVideo = Ui.tv(this, "+ 视频", 13f, Ui.PURPLE, true).also {
            it.setPadding(Ui.dp(this, 14f), Ui.dp(this, 8f), Ui.dp(this, 14f), Ui.dp(this, 8f))
            it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).also { p -> p.leftMargin = Ui.dp(this, 8f) }
            it.background = Ui.roundStroke(Ui.CARD, Ui.PURPLE, 12, this)
            it.setOnClickListener { pickVideo() }
        }
        imgRow.addView(addVideo)
        progressTv = Ui.tv(this, "", 12f, Ui.CYAN).also {
            it.setPadding(Ui.dp(this, 16f), 0, Ui.dp(this, 16f), Ui.dp(this, 6f))
            it.visibility = View.GONE
        }
        // Added before imgRow so the progress line sits directly above the media buttons.
        root.addView(progressTv)
        root.addView(imgRow)
        setContentView(root)

        send.setOnClickListener {
            val text = edit.text.toString().trim()
            // A post needs at least one of text, image or video; text made only of whitespace
            // counts as empty after trim.
            if (text.isEmpty() && imageUrls.isEmpty() && videoUrl.isEmpty()) { Ui.toast(this, "内容不能为空"); return@setOnClickListener }
            // Snapshot of the image list taken on the UI thread, so the publish thread reads a
            // separate list.
            val urls = ArrayList(imageUrls)
            Thread {
                val resp = Api.publishMoment(Prefs.token(this), text, urls, videoUrl, channelId)
                runOnUiThread {
                    // On failure the screen stays open with the text and attachments intact, so
                    // the user can retry.
                    if (resp.ok()) { Ui.toast(this, "发布成功，等待审核"); finish() }
                    else Ui.toast(this, resp.errorText())
                }
            }.start()
        }
    }

    /**
     * Empty means no video attached; set by a successful video upload and reset by tapping the
     * video chip.
     */
    private var videoUrl = ""

    private fun pickVideo() {
        val i = Intent(Intent.ACTION_GET_CONTENT).apply { type = "video/*" }
        startActivityForResult(Intent.createChooser(i, "选择视频"), REQ_VIDEO)
    }

    /**
     * Converts bytes to megabytes by dividing by 1024 twice, e.g. sent 3145728 and speed 1572864
     * give "3.00 MB · 1.50 MB/s"; a speed of 0 or less shows "…" instead of a rate.
     */
    private fun showProgress(sent: Long, speed: Long) {
        progressTv.visibility = View.VISIBLE
        val mb = sent / 1024.0 / 1024.0
        val sp = if (speed > 0) String.format("%.2f MB/s", speed / 1024.0 / 1024.0) else "…"
        progressTv.text = String.format("⬆ 上传中 %.2f MB · %s", mb, sp)
    }
    private fun hideProgress() { progressTv.visibility = View.GONE }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data ?: return
        if (resultCode != RESULT_OK) return
        // Both branches follow the same steps: copy to a cache file, upload with progress, then
        // record the url on the UI thread.
        if (requestCode == REQ_IMG) {
            showProgress(0, 0)
            Thread {
                // Timestamped name in cacheDir; the finally block deletes it whether the upload
                // succeeds or throws.
                val f = File(cacheDir, "up_${System.currentTimeMillis()}.jpg")
                try {
                    contentResolver.openInputStream(uri)?.use { inp -> f.outputStream().use { out -> inp.copyTo(out) } }
                    // The middle progress argument is ignored; each callback posts a UI update
                    // because it arrives off the main thread.
                    val resp = Api.uploadFile("/api/users/images", "file", f, Prefs.token(this)) { sent, _, spd ->
                        runOnUiThread { showProgress(sent, spd) }
                    }
                    val j = resp.json()
                    runOnUiThread {
                        hideProgress()
                        // The url is stored for sending and also shown as a thumbnail, so the
                        // visible thumbnails track the list.
                        if (resp.ok() && j != null) { imageUrls.add(j.optString("url")); addThumb(j.optString("url")); Ui.toast(this, "已添加") }
                        else Ui.toast(this, resp.errorText())
                    }
                } catch (e: Exception) { runOnUiThread { hideProgress(); Ui.toast(this, "上传失败:${e.message}") } } finally { f.delete() }
            }.start()
        } else if (requestCode == REQ_VIDEO) {
            showProgress(0, 0)
            Thread {
                // Same scheme as images with an .mp4 name, deleted in finally.
                val f = File(cacheDir, "upv_${System.currentTimeMillis()}.mp4")
                try {
                    contentResolver.openInputStream(uri)?.use { inp -> f.outputStream().use { out -> inp.copyTo(out) } }
                    val resp = Api.uploadFile("/api/users/videos", "file", f, Prefs.token(this)) { sent, _, spd ->
                        runOnUiThread { showProgress(sent, spd) }
                    }
                    val j = resp.json()
                    runOnUiThread {
                        hideProgress()
                        // A later successful video upload overwrites any earlier videoUrl.
                        if (resp.ok() && j != null) { videoUrl = j.optString("url"); Ui.toast(this, "视频已添加"); addVideoChip() }
                        else Ui.toast(this, resp.errorText())
                    }
                } catch (e: Exception) { runOnUiThread { hideProgress(); Ui.toast(this, "上传失败:${e.message}") } } finally { f.delete() }
            }.start()
        }
    }

    private fun addVideoChip() {
        imgRow.addView(Ui.tv(this, "🎬 已添加视频（点删除）", 12f, Ui.PURPLE, true).also {
            it.setPadding(Ui.dp(this, 12f), Ui.dp(this, 8f), Ui.dp(this, 12f), Ui.dp(this, 8f))
            it.background = Ui.roundStroke(Ui.CARD2, Ui.PURPLE, 10, this)
            it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).also { p -> p.leftMargin = Ui.dp(this, 8f) }
            // Tapping clears the stored url and removes this chip from its parent row.
            it.setOnClickListener { videoUrl = ""; (it.parent as? LinearLayout)?.removeView(it) }
        })
    }

    /**
     * Adds a 56dp cropped thumbnail at index 0, so the newest image appears first, ahead of the
     * add buttons.
     */
    private fun addThumb(url: String) {
        val iv = ImageView(this).apply {
            layoutParams = LinearLayout.LayoutParams(Ui.dp(this@PostMomentActivity, 56f), Ui.dp(this@PostMomentActivity, 56f))
                .also { it.rightMargin = Ui.dp(this@PostMomentActivity, 8f) }
            scaleType = ImageView.ScaleType.CENTER_CROP
            background = Ui.roundStroke(Ui.CARD2, Ui.DIVIDER, 8, this@PostMomentActivity)
            setPadding(Ui.dp(this@PostMomentActivity, 2f), Ui.dp(this@PostMomentActivity, 2f),
                Ui.dp(this@PostMomentActivity, 2f), Ui.dp(this@PostMomentActivity, 2f))
        }
        // 异步拉取/缓存
        Thread {
            // Errors are swallowed; if no bitmap comes back the view keeps only its rounded
            // background.
            try { val b = Cache.imageBlocking(this, url); runOnUiThread { b?.let { iv.setImageBitmap(it) } } } catch (e: Exception) {}
        }.start()
        imgRow.addView(iv, 0)
    }

    /**
     * Distinct codes let onActivityResult tell the image picker from the video picker.
     */
    companion object { const val REQ_IMG = 3001; const val REQ_VIDEO = 3002 }
}

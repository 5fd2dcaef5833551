/*
 * Shows one moment with its author, text, images, videos and comment thread, plus a box for
 * writing a comment or a reply. onCreate builds a fixed top bar and an empty scrollable container,
 * then calls load. load fetches the moment on a background thread, and render rebuilds the
 * container on the UI thread. Posting a comment, liking one or choosing a reply target all end in
 * another load, so the whole screen is redrawn from server data. replyToId and replyToName are
 * shared between the reply buttons in commentRow and the input box built by render.
 */
package com.ralmevio.community.ui

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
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
import com.ralmevio.community.core.Effects
import com.ralmevio.community.core.Prefs

import java.net.URL

import org.json.JSONObject

/** 动态详情：大图 + 完整评论 + 写评论（含等级特效）。原生布局。 */
class MomentDetailActivity : AppCompatActivity() {

    /**
     * Read from the "id" extra. It defaults to 0 when the extra is missing, and that 0 is still
     * passed to Api.momentDetail.
     */
    private var momentId = 0
    private lateinit var content: LinearLayout
    /**
     * 0 means a top-level comment, and a positive value is sent as parent_id. Reply clicks set it,
     * and only a successful post resets it, so it survives reloads and the input hint keeps
     * showing the target.
     */
    private var replyToId = 0          // parent comment id for reply
    private var replyToName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        momentId = intent.getIntExtra("id", 0)

        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; setBackgroundColor(Ui.BG)
        }
        // top bar
        val bar = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(Ui.CARD); setPadding(Ui.dp(this@MomentDetailActivity,14f),Ui.dp(this@MomentDetailActivity,14f),
                Ui.dp(this@MomentDetailActivity,14f),Ui.dp(this@MomentDetailActivity,10f))
        }
        bar.addView(Ui.tv(this, "‹ 返回", 16f, Ui.CYAN, true).apply { setOnClickListener{ finish() } })
        root.addView(bar)

        // single scrollable content: moment + comments
        content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(Ui.dp(this@MomentDetailActivity,16f),Ui.dp(this@MomentDetailActivity,10f),
            Ui.dp(this@MomentDetailActivity,16f),Ui.dp(this@MomentDetailActivity,20f)) }
        // The width of -1 matches the parent, and a height of 0 with weight 1 lets the scroll area
        // fill everything below the bar.
        root.addView(ScrollView(this).apply { addView(content) }, LinearLayout.LayoutParams(-1, 0, 1f))
        setContentView(root)

        load()
    }

    /**
     * Each call starts a new thread with the current token. The result goes back through
     * runOnUiThread, because render touches views.
     */
    private fun load() {
        Thread {
            val token = Prefs.token(this)
            val mr = Api.momentDetail(momentId, token)
            // When json() yields null, render shows only the load-failure text.
            runOnUiThread { render(mr.json()) }
        }.start()
    }

    /**
     * Clearing all views first keeps repeated loads from stacking copies. The input box is rebuilt
     * on every call, so unsent text is dropped on each reload, and the hint reflects replyToName
     * at rebuild time.
     */
    private fun render(m: JSONObject?) {
        content.removeAllViews()
        if (m == null) { content.addView(Ui.tv(this,"加载失败",14f, Ui.TEXT_SUB)); return }

        // author
        content.addView(LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            // Falls back to username when there is no nickname, and then to a fixed default name.
            val nick = m.optString("nickname", m.optString("username","用户"))
            addView(AvatarView.make(this@MomentDetailActivity, nick, m.optString("avatar",""), m.optInt("level",1), Ui.dp(this@MomentDetailActivity,40f)))
            addView(LinearLayout(this@MomentDetailActivity).apply {
                orientation = LinearLayout.VERTICAL; setPadding(Ui.dp(this@MomentDetailActivity,10f),0,0,0)
                addView(Ui.tv(this@MomentDetailActivity,"",15f,Ui.TEXT,true).apply {
                    text = Effects.apply(this@MomentDetailActivity, "Lv.${m.optInt("level",1)} $nick", "", m.optString("level_effect","")) })
                // Replacing T with a space and keeping the first 16 characters turns an ISO-style
                // timestamp into date plus hours and minutes. Seconds and zone are dropped.
                addView(Ui.tv(this@MomentDetailActivity, m.optString("created_at","").replace("T"," ").take(16), 11f, Ui.TEXT_SUB))
            }, LinearLayout.LayoutParams(0,-2,1f))
        })

        // content text + full images
        content.addView(Ui.tv(this, m.optString("content",""), 15f, Ui.TEXT).apply {
            setLineSpacing(0f, 1.4f); setPadding(0, Ui.dp(this@MomentDetailActivity,10f), 0, 0) })
        val imgs = m.optJSONArray("images")
        if (imgs != null && imgs.length() > 0) {
            for (i in 0 until imgs.length()) {
                // Blank entries are skipped, so no empty image box is added for them.
                val u = imgs.optString(i); if (u.isNullOrBlank()) continue
                content.addView(borderedImage(u))
            }
        }

        // videos (80% width inline player)
        val vids = m.optJSONArray("videos")
        if (vids != null && vids.length() > 0) {
            // Each video is capped at 80% of screen width. For example, 1080 px gives 864 px.
            val maxW = (resources.displayMetrics.widthPixels * 0.8).toInt()
            for (i in 0 until vids.length()) {
                // Only null or empty entries are skipped here. A whitespace-only entry still
                // creates a player.
                val v = vids.optString(i); if (v.isNullOrEmpty()) continue
                content.addView(LinearLayout(this).apply {
                    setPadding(0, Ui.dp(this@MomentDetailActivity,10f), 0, 0)
                    addView(InlineVideo.make(this@MomentDetailActivity, v, maxW))
                })
            }
        }

        // comments
        content.addView(Ui.tv(this,"评论 (${m.optInt("comment_count",0)})",14f, Ui.CYAN,true).apply { setPadding(0, Ui.dp(this@MomentDetailActivity,18f), 0, Ui.dp(this@MomentDetailActivity,8f)) })
        // The header count above comes from comment_count, not from this array's length, so the
        // two can differ.
        val cs = m.optJSONArray("comments")
        if (cs == null || cs.length()==0) {
            content.addView(Ui.tv(this,"还没有评论，快来抢沙发~",12f, Ui.TEXT_SUB))
        } else {
            for (i in 0 until cs.length()) {
                // Entries that are not JSON objects are skipped silently.
                val c = cs.optJSONObject(i) ?: continue
                content.addView(commentRow(c))
            }
        }

        // comment input
        val bar = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; setPadding(0, Ui.dp(this@MomentDetailActivity,14f),0,0) }
        val et = EditText(this).apply {
            // The hint names the reply target chosen before the last reload.
            hint = if (replyToId>0) "回复 @${replyToName}" else "写评论..."
            setHintTextColor(Ui.TEXT_SUB); setTextColor(Ui.TEXT)
            background = Ui.roundStroke(Ui.CARD, Ui.DIVIDER, 20, this@MomentDetailActivity)
            setPadding(Ui.dp(this@MomentDetailActivity,14f),Ui.dp(this@MomentDetailActivity,10f),Ui.dp(this@MomentDetailActivity,14f),Ui.dp(this@MomentDetailActivity,10f))
            layoutParams = LinearLayout.LayoutParams(0,-2,1f)
        }
        val send = Ui.tv(this, "发送", 14f, Ui.CYAN, true).apply {
            setPadding(Ui.dp(this@MomentDetailActivity,14f),0,0,0)
            setOnClickListener {
                // Empty or whitespace-only input sends nothing.
                val txt = et.text.toString().trim(); if (txt.isEmpty()) return@setOnClickListener
                Thread {
                    val token = Prefs.token(this@MomentDetailActivity)
                    val payload = JSONObject().put("content", txt)
                    // parent_id is added only while a reply target is set, so otherwise the
                    // comment is top-level.
                    if (replyToId>0) payload.put("parent_id", replyToId)
                    val r = Api.post("/api/moments/$momentId/comments", payload, token)
                    runOnUiThread {
                        // On success the reply target is cleared and the screen reloads to show
                        // the new comment. On failure the text and target stay and a toast shows
                        // the error.
                        if (r.ok()) { et.text.clear(); replyToId=0; replyToName=""; load() }
                        else Ui.toast(this@MomentDetailActivity, r.errorText())
                    }
                }.start()
            }
        }
        bar.addView(et); bar.addView(send); content.addView(bar)
    }

    /**
     * Builds one comment: the avatar on the left, and a column of name, content and an action row
     * on the right. Replies are marked, not nested.
     */
    private fun commentRow(c: JSONObject): View {
        val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; setPadding(0, Ui.dp(this@MomentDetailActivity,8f), 0, Ui.dp(this@MomentDetailActivity,8f)) }
        val nick = c.optString("nickname", c.optString("username","用户"))
        row.addView(AvatarView.make(this, nick, c.optString("avatar",""), c.optInt("level",1), Ui.dp(this@MomentDetailActivity,32f)))
        row.addView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; setPadding(Ui.dp(this@MomentDetailActivity,10f),0,0,0)
            addView(LinearLayout(this@MomentDetailActivity).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                addView(Ui.tv(this@MomentDetailActivity,"",13f, Ui.CYAN,true).apply {
                    // The default effect here is "normal", while the author header uses an empty
                    // string.
                    text = Effects.apply(this@MomentDetailActivity, "Lv.${c.optInt("level",1)} $nick", "", c.optString("level_effect","normal"))
                })
                // Replies get only a generic marker. The parent comment's author is not shown.
                if (c.optInt("parent_id",0)>0) addView(Ui.tv(this@MomentDetailActivity,"  回复",11f, Ui.TEXT_SUB))
            })
            addView(Ui.tv(this@MomentDetailActivity, c.optString("content",""), 14f, Ui.TEXT))
            val liked = c.optBoolean("liked", false)
            // optInt returns 0 when "id" is missing, and that 0 is then used for liking and
            // replying.
            val cid = c.optInt("id")
            addView(LinearLayout(this@MomentDetailActivity).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; setPadding(0, Ui.dp(this@MomentDetailActivity,4f), 0,0)
                addView(Ui.tv(this@MomentDetailActivity, c.optString("created_at","").replace("T"," ").take(16), 10f, Ui.TEXT_SUB),
                    LinearLayout.LayoutParams(0,-2,1f))
                // like
                addView(TextView(this@MomentDetailActivity).apply {
                    // A filled heart shows when the server says this user liked the comment. For
                    // example, liked with like_count 3 reads "❤ 3".
                    text = (if (liked) "❤ " else "♡ ") + c.optInt("like_count", 0)
                    setTextColor(if (liked) Color.parseColor("#EC4899") else Ui.TEXT_SUB); textSize=12f
                    setPadding(Ui.dp(this@MomentDetailActivity,8f),0,Ui.dp(this@MomentDetailActivity,8f),0)
                    setOnClickListener {
                        Thread {
                            val r = Api.likeComment(Prefs.token(this@MomentDetailActivity), cid)
                            // There is no local toggle. The heart and count change only through
                            // the reload that follows a successful like.
                            runOnUiThread { if (r.ok()) load() else Ui.toast(this@MomentDetailActivity, r.errorText()) }
                        }.start()
                    }
                })
                // reply
                addView(TextView(this@MomentDetailActivity).apply {
                    text = "回复"; setTextColor(Ui.TEXT_SUB); textSize=12f
                    setPadding(Ui.dp(this@MomentDetailActivity,8f),0,0,0)
                    setOnClickListener {
                        // Stores the target and then reloads, so render rebuilds the input with
                        // the new hint. Any text already typed is lost in that rebuild.
                        replyToId = cid; replyToName = nick
                        Ui.toast(this@MomentDetailActivity, "已选择回复 @$nick，请在下方输入")
                        load()
                    }
                })
            })
        }, LinearLayout.LayoutParams(0,-2,1f))
        return row
    }

    /** Bordered, center-cropped image preview; tapping opens the full-screen viewer. */
    private fun borderedImage(url: String): View {
        return ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            background = Ui.roundStroke(Ui.CARD2, Ui.DIVIDER, 12, this@MomentDetailActivity)
            setPadding(Ui.dp(this@MomentDetailActivity,3f),Ui.dp(this@MomentDetailActivity,3f),Ui.dp(this@MomentDetailActivity,3f),Ui.dp(this@MomentDetailActivity,3f))
            // The image uses full width and a fixed 200 dp height. CENTER_CROP then fills the box
            // and trims whichever side overflows.
            layoutParams = LinearLayout.LayoutParams(-1, Ui.dp(this@MomentDetailActivity,200f)).apply { topMargin = Ui.dp(this@MomentDetailActivity,8f) }
            // The viewer receives the raw url, while the preview below loads Api.fullUrl(url).
            setOnClickListener { startActivity(Intent(this@MomentDetailActivity, ImageViewerActivity::class.java).putExtra("url", url)) }
            val v = this
            Thread {
                try {
                    // The bitmap is decoded from the stream at full size on a background thread.
                    // Any network or decode error is swallowed, so the image stays as the empty
                    // bordered box. The stream is closed once decoding ends.
                    val bmp = URL(Api.fullUrl(url)).openStream().use { BitmapFactory.decodeStream(it) }
                    // decodeStream returns null for undecodable data, and in that case the box is
                    // left empty.
                    runOnUiThread { if (bmp != null) v.setImageBitmap(bmp) }
                } catch (e: Exception) { }
            }.start()
        }
    }
}

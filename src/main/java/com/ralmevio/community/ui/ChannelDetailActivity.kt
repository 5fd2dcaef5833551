/*
 * Shows the posts of one channel, whose id and title come from the launching intent, and offers a
 * button to post into that channel. onCreate builds the whole layout in code, and each onResume
 * calls load, which clears the list, fetches the posts on a background thread and applies the
 * result on the UI thread. A generation counter discards responses from loads that a newer load
 * has replaced. postCard turns each post object into a tappable card that opens the post's detail
 * screen.
 */
package com.ralmevio.community.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import com.ralmevio.community.core.Api
import com.ralmevio.community.core.Prefs
import org.json.JSONArray
import org.json.JSONObject

class ChannelDetailActivity : AppCompatActivity() {
    /**
     * When the intent has no "cid" extra, cid is 0. When it has no "name" extra, cname keeps the
     * placeholder title.
     */
    private var cid = 0; private var cname = "频道"
    private lateinit var listBox: LinearLayout
    /**
     * Each load increments this counter, and a response is applied only while the counter still
     * equals the value captured at its start. Without it, two quick resumes would append two
     * copies of the list.
     */
    private var loadGen = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cid = intent.getIntExtra("cid", 0); cname = intent.getStringExtra("name") ?: "频道"
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Ui.BG) }
        val top = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(Ui.CARD); setPadding(Ui.dp(context, 14f), Ui.dp(context, 14f), Ui.dp(context, 14f), Ui.dp(context, 10f))
            addView(Ui.tv(context, "‹ 返回", 16f, Ui.CYAN, true).apply { setOnClickListener { finish() } })
            addView(Ui.tv(context, cname, 16f, Ui.TEXT, true), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        root.addView(top)
        listBox = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // A height of 0 with weight 1 makes the scroll area fill the space between the top bar and
        // the bottom button.
        root.addView(ScrollView(this).apply { addView(listBox) }, LinearLayout.LayoutParams(-1, 0, 1f))
        root.addView(Ui.tv(this, "＋ 在频道内发帖", 15f, Ui.ON_ACCENT, true).apply {
            gravity = Gravity.CENTER; setPadding(0, Ui.dp(context, 14f), 0, Ui.dp(context, 14f)); background = Ui.gradient(context, 0)
            // The channel id goes with the new post, and returning from that screen triggers
            // onResume, which reloads the list.
            setOnClickListener { startActivity(Intent(this@ChannelDetailActivity, PostMomentActivity::class.java).putExtra("channel_id", cid)) }
        })
        setContentView(root)
    }
    override fun onResume() { super.onResume(); load() }
    private fun load() {
        // The old cards are removed before the request starts, so the list stays blank until the
        // response arrives.
        listBox.removeAllViews()
        val g = ++loadGen
        Thread {
            val r = Api.channelMoments(cid, Prefs.token(this))
            runOnUiThread {
                // For example, load A captures 1 and load B then captures 2, so A's callback sees
                // 1 ≠ 2 and returns without touching the list.
                if (g != loadGen) return@runOnUiThread
                // A failed request or a body that isn't a JSON array, such as an error object,
                // shows the error text instead of the empty-state message.
                val arr = if (r.ok()) try { JSONArray(r.body) } catch (e: Exception) { null } else null
                if (arr == null) { listBox.addView(Ui.tv(this, r.errorText(), 14f, Ui.TEXT_SUB).apply { gravity = Gravity.CENTER; setPadding(0, Ui.dp(context, 50f), 0, 0) }); return@runOnUiThread }
                if (arr.length() == 0) { listBox.addView(Ui.tv(this, "频道内还没有帖子，来发第一条吧~", 14f, Ui.TEXT_SUB).apply { gravity = Gravity.CENTER; setPadding(0, Ui.dp(context, 50f), 0, 0) }); return@runOnUiThread }
                for (i in 0 until arr.length()) listBox.addView(postCard(arr.getJSONObject(i)))
            }
        }.start()
    }
    private fun postCard(m: JSONObject): View = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        background = Ui.round(Ui.CARD, 14, context)
        setPadding(Ui.dp(context, 14f), Ui.dp(context, 12f), Ui.dp(context, 14f), Ui.dp(context, 12f))
        layoutParams = LinearLayout.LayoutParams(-1, -2).apply { setMargins(Ui.dp(context, 12f), Ui.dp(context, 5f), Ui.dp(context, 12f), Ui.dp(context, 5f)) }
        // optInt yields 0 when the post has no "id".
        setOnClickListener { startActivity(Intent(this@ChannelDetailActivity, MomentDetailActivity::class.java).putExtra("id", m.optInt("id"))) }
        addView(LinearLayout(this@ChannelDetailActivity).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            addView(AvatarView.make(this@ChannelDetailActivity, m.optString("nickname", "?"), m.optString("avatar", ""), m.optInt("level", 1), Ui.dp(context, 36f)))
            addView(Ui.tv(context, m.optString("nickname") + "  Lv." + m.optInt("level", 1), 13f, Ui.TEXT, true).apply { setPadding(Ui.dp(context, 10f), 0, 0, 0) })
        })
        val c = m.optString("content", "")
        if (c.isNotEmpty()) addView(Ui.tv(context, c, 14f, Ui.TEXT).apply { setPadding(0, Ui.dp(context, 8f), 0, 0) })
        // The flag is true if either array is present and non-empty; a missing array counts as
        // length 0.
        val ms = (m.optJSONArray("videos")?.length() ?: 0) > 0 || (m.optJSONArray("images")?.length() ?: 0) > 0
        if (ms) addView(Ui.tv(context, "🖼 含图片/视频（点开查看）", 12f, Ui.CYAN).apply { setPadding(0, Ui.dp(context, 6f), 0, 0) })
        // The "T" separator is replaced with a space and the text is cut to 16 characters, which
        // for an ISO-style timestamp leaves the date plus hours and minutes.
        addView(Ui.tv(context, m.optString("created_at", "").replace("T", " ").take(16), 11f, Ui.TEXT_SUB))
    }
}

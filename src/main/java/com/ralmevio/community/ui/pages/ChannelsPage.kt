/*
 * Shows a channel list with three filter tabs and a dialog for proposing a new channel. build lays
 * out the header, the tabs and an empty scrolling container, then calls load, which fetches the
 * list for the current tab and fills the container with one card per channel. The tab field and
 * listBox are the shared state: tab picks the API call, and every refresh goes back through load,
 * whether it comes from a tab, a join or a new submission. Approved channels get a join button,
 * and a channel opens only once it has been joined.
 */
package com.ralmevio.community.ui.pages

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.ralmevio.community.core.Api
import com.ralmevio.community.core.Cache
import com.ralmevio.community.core.Prefs
import com.ralmevio.community.ui.ChannelDetailActivity
import com.ralmevio.community.ui.Ui

import org.json.JSONArray
import org.json.JSONObject

class ChannelsPage(ctx: Context) : BasePage(ctx) {
    /**
     * Any value other than "mine" or "joined" falls through to the full channel list in load.
     */
    private var tab = "all" // all | joined | mine
    /**
     * Assigned in build before its first load call, so calling load before build would throw.
     */
    private lateinit var listBox: LinearLayout
    private val tabViews = mutableMapOf<String, TextView>()
    private var loadSeq = 0

    private fun styleTabs() {
        tabViews.forEach { (id, v) ->
            v.setTextColor(if (tab == id) Color.WHITE else Ui.CYAN)
            v.background = if (tab == id) Ui.gradient(ctx, 14) else Ui.roundStroke(Ui.CARD, Ui.CYAN, 14, ctx)
        }
    }

    override fun build(): View {
        val root = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Ui.BG) }

        val head = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(18f), dp(16f), dp(18f), dp(10f))
            addView(Ui.tv(ctx, "频道", 20f, Ui.TEXT, true), LinearLayout.LayoutParams(0, -2, 1f))
            addView(Ui.tv(ctx, "+ 创建", 13f, Ui.CYAN, true).apply {
                setPadding(dp(12f), dp(6f), dp(12f), dp(6f))
                background = Ui.roundStroke(Ui.CARD, Ui.CYAN, 16, ctx)
                setOnClickListener { createChannel() }
            })
        }
        root.addView(head)

        val tabs = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(dp(12f), 0, dp(12f), dp(6f))
        }
        // Colours and backgrounds are picked from tab, and reapplied on every load; tapping a tab
        // changes tab and reloads the list.
        listOf("all" to "全部", "joined" to "我加入的", "mine" to "我创建的").forEach { (id, t) ->
            val b = Ui.tv(ctx, t, 12f, if (tab == id) Color.WHITE else Ui.CYAN, true).apply {
                gravity = Gravity.CENTER; setPadding(0, dp(8f), 0, dp(8f))
                background = if (tab == id) Ui.gradient(ctx, 14) else Ui.roundStroke(Ui.CARD, Ui.CYAN, 14, ctx)
                layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply { rightMargin = dp(6f) }
                setOnClickListener { tab = id; load() }
            }
            tabViews[id] = b
            tabs.addView(b)
        }
        root.addView(tabs)

        listBox = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        root.addView(ScrollView(ctx).apply { addView(listBox) }, LinearLayout.LayoutParams(-1, 0, 1f))
        load()
        return root
    }

    private fun load() {
        // Clears stale cards at once, and the callback clears again before rendering, so each
        // result replaces the list instead of adding to it.
        styleTabs()
        val seq = ++loadSeq
        listBox.removeAllViews()
        bg({
            val tk = Prefs.token(ctx)
            when (tab) { "mine" -> Api.myChannels(tk); "joined" -> Api.joinedChannels(tk); else -> Api.channels(tk) }
        }) { r ->
            if (seq != loadSeq) return@bg
            val arr = if (r?.ok() == true) try { JSONArray(r.body ?: "[]") } catch (e: Exception) { null } else null
            listBox.removeAllViews()
            if (arr == null) {
                listBox.addView(Ui.tv(ctx, r?.errorText() ?: "加载失败", 13f, Ui.TEXT_SUB).apply {
                    gravity = Gravity.CENTER; setPadding(0, dp(50f), 0, 0)
                }); return@bg
            }
            if (arr.length() == 0) {
                listBox.addView(Ui.tv(ctx, "暂无频道，点右上角创建一个吧~", 13f, Ui.TEXT_SUB).apply {
                    gravity = Gravity.CENTER; setPadding(0, dp(50f), 0, 0)
                }); return@bg
            }
            for (i in 0 until arr.length()) listBox.addView(card(arr.getJSONObject(i)))
        }
    }

    private fun card(c: JSONObject): View {
        val box = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            background = Ui.round(Ui.CARD, 14, ctx); setPadding(dp(14f), dp(12f), dp(14f), dp(12f))
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { setMargins(dp(12f), dp(5f), dp(12f), dp(5f)) }
        }
        // If the image field is blank or missing, the card shows the first character of the name
        // on a gradient square instead, or 频 when there is no name.
        val img = c.optString("image", "")
        if (img.isNotBlank()) {
            val iv = ImageView(ctx).apply { scaleType = ImageView.ScaleType.CENTER_CROP; background = Ui.round(Ui.CARD2, 12, ctx)
                layoutParams = LinearLayout.LayoutParams(dp(56f), dp(56f)) }
            bg({ Cache.imageBlocking(ctx, img) }) { b -> if (b != null) iv.setImageBitmap(b) }
            box.addView(iv)
        } else {
            box.addView(TextView(ctx).apply {
                text = c.optString("name", "频").take(1); gravity = Gravity.CENTER; setTextColor(Color.WHITE); textSize = 20f
                background = Ui.gradient(ctx, 12)
            }, LinearLayout.LayoutParams(dp(56f), dp(56f)))
        }
        val mid = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(dp(12f), 0, 0, 0) }
        mid.addView(LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            addView(Ui.tv(ctx, c.optString("name", "频道"), 15f, Ui.TEXT, true))
            // A missing status counts as approved; only pending and rejected get a coloured label
            // after the name.
            val status = c.optString("status", "approved")
            if (status == "pending") addView(Ui.tv(ctx, " 待审核", 11f, Color.parseColor("#F59E0B"), true))
            else if (status == "rejected") addView(Ui.tv(ctx, " 已驳回", 11f, Color.parseColor("#EF4444"), true))
        })
        mid.addView(Ui.tv(ctx, c.optString("intro", "暂无简介"), 12f, Ui.TEXT_SUB))
        mid.addView(Ui.tv(ctx, "创始人：${c.optString("owner_name","")} · 成员 ${c.optInt("member_count", 0)}", 10.5f, Ui.TEXT_SUB))
        box.addView(mid, LinearLayout.LayoutParams(0, -2, 1f))

        // Only approved channels get the join button and the open handler, so pending or rejected
        // cards are display-only.
        val status = c.optString("status", "approved")
        if (status == "approved") {
            val joined = c.optBoolean("joined", false)
            val cid = c.optInt("id")
            val btn = Ui.tv(ctx, if (joined) "已加入" else "加入", 12f, if (joined) Ui.TEXT_SUB else Color.WHITE, true).apply {
                setPadding(dp(14f), dp(8f), dp(14f), dp(8f))
                background = if (joined) Ui.roundStroke(Ui.CARD, Ui.DIVIDER, 16, ctx) else Ui.gradient(ctx, 16)
                setOnClickListener {
                    // On success every card is rebuilt from fresh data, which refreshes the label
                    // and the joined flag; on failure the server's error text is shown, or a
                    // generic message.
                    bg({ Api.joinChannel(Prefs.token(ctx), cid) }) { r -> if (r?.ok() == true) load() else Ui.toast(ctx, r?.errorText() ?: "操作失败") }
                }
            }
            box.addView(btn)
            // 点整卡：已加入才能进入频道；未加入先提示加入
            val open = View.OnClickListener {
                // joined is the value from when the card was built, and it stays current only
                // because a successful join reloads the cards.
                if (!joined) { Ui.toast(ctx, "请先点「加入」，再加入后进入频道"); return@OnClickListener }
                (ctx as? Activity)?.startActivity(
                    Intent(ctx, ChannelDetailActivity::class.java)
                        .putExtra("cid", cid).putExtra("name", c.optString("name", "频道"))
                )
            }
            // The card and its middle column share this handler, which starts
            // ChannelDetailActivity with cid and name only when ctx is an Activity; otherwise the
            // tap does nothing.
            box.setOnClickListener(open)
            mid.setOnClickListener(open)
        }
        return box
    }

    private fun createChannel() {
        val box = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(dp(16f), dp(8f), dp(16f), 8) }
        val etName = EditText(ctx).apply { hint = "频道名称"; setHintTextColor(Ui.TEXT_SUB); setTextColor(Ui.TEXT) }
        val etIntro = EditText(ctx).apply { hint = "频道简介"; setHintTextColor(Ui.TEXT_SUB); setTextColor(Ui.TEXT) }
        box.addView(etName); box.addView(etIntro)
        // Cancel has a null listener, so it only closes the dialog; submit closes it as well, even
        // when the name check fails.
        AlertDialog.Builder(ctx).setTitle("创建频道（需管理员审核）").setView(box)
            .setPositiveButton("提交") { _, _ ->
                val n = etName.text.toString().trim(); val i = etIntro.text.toString().trim()
                // The name is trimmed before the length check, so " a " counts as one character
                // and is refused; the intro may be empty.
                if (n.length < 2) { Ui.toast(ctx, "频道名称至少2个字符"); return@setPositiveButton }
                // On success the page switches to the mine tab and reloads it, where pending
                // channels show their 待审核 label.
                bg({ Api.createChannel(Prefs.token(ctx), n, i, "") }) { r ->
                    if (r?.ok() == true) { Ui.toast(ctx, "已提交，等待管理员审核"); tab = "mine"; load() }
                    else Ui.toast(ctx, r?.errorText() ?: "提交失败")
                }
            }.setNegativeButton("取消", null).show()
    }
}

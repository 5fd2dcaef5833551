/*
 * Shows the user's chat list: a header with blacklist and user-search buttons above a scrollable
 * column of recent conversations followed by friends. Loading runs as a chain: pinned peer ids are
 * fetched first, then the conversations response, then the friends list. Each step only starts
 * from the previous step's callback. The shared pinnedIds set must be filled before conversation
 * rows are built, because it decides their order, their outline and the pin label offered in the
 * long-press menu. Pin, unpin and blacklist actions all end by calling load(), which reruns the
 * whole chain.
 */
package com.ralmevio.community.ui.pages

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.ralmevio.community.core.Api
import com.ralmevio.community.core.Effects
import com.ralmevio.community.core.Prefs
import com.ralmevio.community.ui.AvatarView
import com.ralmevio.community.ui.ChatRoomActivity
import com.ralmevio.community.ui.Ui

import org.json.JSONArray
import org.json.JSONObject

class ChatListPage(ctx: Context) : BasePage(ctx) {
    private lateinit var listBox: LinearLayout
    /**
     * Peer ids the server reports as pinned. The set is cleared and refilled on every load(), then
     * read by convRow and showPeerMenu.
     */
    private val pinnedIds = HashSet<Int>()

    override fun build(): View {
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Ui.BG)
        }
        root.addView(LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(18f), dp(16f), dp(18f), dp(10f))
            // The weight of 1 lets the title take all leftover width, which pushes the two buttons
            // to the right edge.
            addView(Ui.tv(ctx, "聊天", 20f, Ui.TEXT, true), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            // 黑名单
            addView(TextView(ctx).apply {
                text = "🚫"; textSize = 15f; setPadding(dp(8f), dp(4f), dp(8f), dp(4f))
                setOnClickListener { manageBlacklist() }
            })
            // 找人按钮
            addView(TextView(ctx).apply {
                text = "🔍 找人"; textSize = 13f; setTextColor(Ui.CYAN)
                setPadding(dp(12f), dp(6f), dp(12f), dp(6f))
                background = Ui.roundStroke(Ui.CARD, Ui.CYAN, 16, ctx)
                setOnClickListener { searchUser() }
            })
        })
        listBox = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        // A zero height with weight 1 makes the scroll view fill whatever space is left below the
        // header.
        root.addView(ScrollView(ctx).apply { isFillViewport = true; addView(listBox) }, LinearLayout.LayoutParams(-1, 0, 1f))
        // This runs while building, so listBox must already be assigned above it, or the lateinit
        // field would throw.
        load()
        return root
    }

    private fun load() {
        // This placeholder stays visible until the conversations callback clears the list.
        listBox.removeAllViews(); listBox.addView(tip("加载中…"))
        bg({ Api.pins(Prefs.token(ctx)) }, { pr ->
            pinnedIds.clear()
            // If there is no parsed JSON or no "pins" array, the set stays empty and every
            // conversation is treated as unpinned.
            pr?.json()?.optJSONArray("pins")?.let { for (i in 0 until it.length()) pinnedIds.add(it.optInt(i)) }
            loadConversations()
        })
    }

    private fun loadConversations() {
        bgCached("conversations", job = { Api.conversations(Prefs.token(ctx)) }) { resp ->
            resp ?: return@bgCached
            listBox.removeAllViews()
            val arr = parseArray(resp.body)
            listBox.addView(sectionTitle("最近聊天"))
            if (arr.length() == 0) listBox.addView(emptyRow("暂无会话，去找好友聊天吧"))
            else {
                // Sorting on a Boolean puts true after false, so descending order lists pinned
                // peers first, and the stable sort keeps the server's order within each group. For
                // example, [A, B pinned, C] becomes [B, A, C].
                val items = (0 until arr.length()).map { arr.getJSONObject(it) }
                    .sortedByDescending { pinnedIds.contains(it.optInt("peer_id")) }
                items.forEach { listBox.addView(convRow(it)) }
            }
            listBox.addView(sectionTitle("好友"))
            // Friends are requested only after the conversation rows exist, so they always append
            // under the friends heading. If the conversations response is null, this section never
            // appears.
            bg({ Api.friends(Prefs.token(ctx)) }, { fr ->
                val fa = parseArray(fr?.body)
                if (fa.length() == 0) listBox.addView(emptyRow("还没有好友，点右上角添加"))
                for (i in 0 until fa.length()) listBox.addView(friendRow(fa.getJSONObject(i)))
            })
        }
    }

    /**
     * Friend rows read "id", "nickname" and "username", while conversation rows read the
     * "peer_"-prefixed fields.
     */
    private fun friendRow(f: JSONObject): View =
        LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            background = Ui.round(Ui.CARD, 12, ctx); setPadding(dp(14f), dp(12f), dp(14f), dp(12f))
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { setMargins(dp(14f), dp(4f), dp(14f), dp(4f)) }
            addView(AvatarView.make(ctx, f.optString("nickname", "?"), f.optString("avatar", ""), f.optInt("level", 1), dp(38f)), LinearLayout.LayoutParams(dp(38f), dp(38f)))
            addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL; setPadding(dp(10f), 0, 0, 0)
                addView(Ui.tv(ctx, "", 15f, Ui.TEXT, true).apply {
                    // The level prefix and nickname are styled together with the user's name_color
                    // and text_effect.
                    text = Effects.apply(ctx, "Lv.${f.optInt("level",1)} ${f.optString("nickname","")}", f.optString("name_color",""), f.optString("text_effect",""))
                })
                addView(Ui.tv(ctx, "@${f.optString("username","")}", 12f, Ui.TEXT_SUB))
            }, LinearLayout.LayoutParams(0, -2, 1f))
            setOnClickListener { openChat(f.optInt("id"), f.optString("username"), f.optString("nickname")) }
            // Returning true consumes the long press, so the tap handler does not also open the
            // chat.
            setOnLongClickListener { showPeerMenu(f.optInt("id"), f.optString("nickname")); true }
        }

    private fun convRow(c: JSONObject): View {
        val peerId = c.optInt("peer_id")
        val isPinned = pinnedIds.contains(peerId)
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            // Only pinned conversations get the cyan outline, matching the pin label added below.
            background = if (isPinned) Ui.roundStroke(Ui.CARD2, Ui.CYAN, 12, ctx) else Ui.round(Ui.CARD2, 12, ctx)
            setPadding(dp(14f), dp(12f), dp(14f), dp(12f))
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { setMargins(dp(14f), dp(4f), dp(14f), dp(4f)) }
            addView(AvatarView.make(ctx, c.optString("peer_nickname", "?"), c.optString("peer_avatar", ""), c.optInt("peer_level", 1), dp(38f)), LinearLayout.LayoutParams(dp(38f), dp(38f)))
            addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL; setPadding(dp(10f), 0, 0, 0)
                // 名字行：置顶标识 + 昵称
                addView(LinearLayout(ctx).apply {
                    orientation = LinearLayout.HORIZONTAL
                    if (isPinned) addView(Ui.tv(ctx, "📌 ", 12f, Ui.CYAN))
                    // Uses peer_username as the display name when peer_nickname is absent.
                    addView(Ui.tv(ctx, c.optString("peer_nickname", c.optString("peer_username")), 15f, Ui.TEXT, true))
                })
                addView(Ui.tv(ctx, c.optString("last_content", ""), 12.5f, Ui.TEXT_SUB))
            }, LinearLayout.LayoutParams(0, -2, 1f))
            setOnClickListener { openChat(peerId, c.optString("peer_username"), c.optString("peer_nickname")) }
            setOnLongClickListener { showPeerMenu(peerId, c.optString("peer_nickname")); true }
        }
    }

    /**
     * The pin-or-unpin choice is fixed from pinnedIds when the menu opens. Item 0 toggles the pin
     * and item 1 asks for confirmation before blacklisting. Every successful action reloads, so
     * the order and outlines reflect the new state.
     */
    private fun showPeerMenu(peerId: Int, name: String) {
        val isPinned = pinnedIds.contains(peerId)
        val items = arrayOf<CharSequence>(
            if (isPinned) "取消置顶" else "置顶会话",
            "加入黑名单"
        )
        AlertDialog.Builder(ctx).setTitle(name).setItems(items) { _, w ->
            when (w) {
                0 -> if (isPinned) bg({ Api.delPin(peerId, Prefs.token(ctx)) }, { load() })
                     else bg({ Api.addPin(peerId, Prefs.token(ctx)) }, { load() })
                1 -> AlertDialog.Builder(ctx).setTitle("加入黑名单")
                        .setMessage("拉黑后对方将无法给你发消息，确定？")
                        .setPositiveButton("拉黑") { _, _ ->
                            bg({ Api.addBlacklist(peerId, Prefs.token(ctx)) }, {
                                Ui.toast(ctx, "已加入黑名单"); load()
                            })
                        }.setNegativeButton("取消", null).show()
            }
        }.show()
    }

    /**
     * Lists blocked users and unblocks the one tapped. An empty list only shows a toast and opens
     * no dialog. The chat list is not reloaded after an unblock.
     */
    private fun manageBlacklist() {
        bg({ Api.blacklist(Prefs.token(ctx)) }, { r ->
            val arr = parseArray(r?.body)
            if (arr.length() == 0) { Ui.toast(ctx, "黑名单为空"); return@bg }
            val items = Array<CharSequence>(arr.length()) {
                val obj = arr.getJSONObject(it)
                "${obj.optString("nickname").ifEmpty{obj.optString("username")}}  （点此解除）"
            }
            AlertDialog.Builder(ctx).setTitle("黑名单").setItems(items) { _, w ->
                val u = arr.getJSONObject(w)
                bg({ Api.delBlacklist(u.optInt("id"), Prefs.token(ctx)) },
                    { Ui.toast(ctx, "已解除拉黑") })
            }.show()
        })
    }

    private fun searchUser() {
        val input = EditText(ctx).apply {
            hint = "输入用户名/昵称搜索"; setHintTextColor(Ui.TEXT_SUB); setTextColor(Ui.TEXT)
        }
        AlertDialog.Builder(ctx).setTitle("找人").setView(input)
            .setPositiveButton("搜索") { _, _ ->
                val kw = input.text.toString().trim()
                // A blank keyword sends no request. The dialog still closes, because the positive
                // button dismisses it.
                if (kw.isEmpty()) return@setPositiveButton
                bg({ Api.searchUsers(kw, Prefs.token(ctx)) }, { r ->
                    val arr = parseArray(r?.body)
                    if (arr.length() == 0) { Ui.toast(ctx, "没找到用户"); return@bg }
                    val items = Array<CharSequence>(arr.length()) {
                        "${arr.getJSONObject(it).optString("nickname")} @${arr.getJSONObject(it).optString("username")}"
                    }
                    AlertDialog.Builder(ctx).setTitle("搜索结果")
                        .setItems(items) { _, w ->
                            val u = arr.getJSONObject(w)
                            // Picking a result opens the chat directly, whether or not that user
                            // is a friend.
                            openChat(u.optInt("id"), u.optString("username"), u.optString("nickname"))
                        }.show()
                })
            }.setNegativeButton("取消", null).show()
    }

    /**
     * Starts the chat room with the peer's id, username and nickname as extras under the peer_
     * keys.
     */
    private fun openChat(peerId: Int, username: String, nickname: String) {
        val i = Intent(ctx, ChatRoomActivity::class.java)
        i.putExtra("peer_id", peerId); i.putExtra("peer_username", username); i.putExtra("peer_nickname", nickname)
        ctx.startActivity(i)
    }

    /**
     * A null body is parsed as "[]", and any parse failure also gives an empty array, so callers
     * show their empty-state message instead of crashing.
     */
    private fun parseArray(body: String?) = try { JSONArray(body ?: "[]") } catch (e: Exception) { JSONArray() }
    /**
     * Bold grey heading placed above the conversation and friend sections.
     */
    private fun sectionTitle(t: String) = Ui.tv(ctx, t, 14f, Ui.TEXT_SUB, true).apply {
        setPadding(dp(16f), dp(16f), 0, dp(6f))
    }
    /**
     * Grey message shown when a section has no entries.
     */
    private fun emptyRow(t: String) = Ui.tv(ctx, t, 13f, Ui.TEXT_SUB).apply {
        setPadding(dp(16f), dp(10f), 0, dp(10f))
    }
    /**
     * Centered notice pushed down from the top, used while loading.
     */
    private fun tip(t: String) = Ui.tv(ctx, t, 14f, Ui.TEXT_SUB).apply {
        gravity = Gravity.CENTER; setPadding(0, dp(40f), 0, 0)
    }
}

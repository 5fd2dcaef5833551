package com.ralmevio.community.ui

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

import com.ralmevio.community.core.LocalMsgDelete
import com.ralmevio.community.core.Prefs

import org.json.JSONArray
import org.json.JSONObject

/**
 * 私聊房间（原生）：每 3 秒轮询消息，长按自己的消息撤回 / 仅自己删除，右上角设置聊天背景。
 * 由聊天列表以 extras peer_id、peer_username、peer_nickname 启动。
 */
class ChatRoomActivity : AppCompatActivity() {
    var peerId = 0
    /** 当前显示的最新消息 id；-1 表示没有消息，Int.MIN_VALUE 表示需要重画 */
    var lastMsgId = Int.MIN_VALUE
    private lateinit var root: LinearLayout
    private lateinit var listBox: LinearLayout
    private lateinit var scroll: ScrollView
    private val ui = Handler(Looper.getMainLooper())
    private val poll = object : Runnable {
        override fun run() {
            bg(PollMessagesCall(this@ChatRoomActivity), PollResponseHandler(this@ChatRoomActivity))
            ui.postDelayed(this, 3000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        peerId = intent.getIntExtra("peer_id", 0)
        val name = (intent.getStringExtra("peer_nickname") ?: "").ifEmpty { intent.getStringExtra("peer_username") ?: "聊天" }
        root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        applyBg(Prefs.chatBg(this))
        root.addView(LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(Ui.CARD); setPadding(Ui.dp(context, 14f), Ui.dp(context, 14f), Ui.dp(context, 14f), Ui.dp(context, 10f))
            addView(Ui.tv(context, "‹ 返回", 16f, Ui.CYAN, true).apply { setOnClickListener { finish() } })
            addView(Ui.tv(context, name, 16f, Ui.TEXT, true).apply { setPadding(Ui.dp(context, 12f), 0, 0, 0) },
                LinearLayout.LayoutParams(0, -2, 1f))
            addView(Ui.tv(context, "背景", 14f, Ui.CYAN).apply { setOnClickListener { pickBg() } })
        })
        listBox = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(0, Ui.dp(context, 8f), 0, Ui.dp(context, 8f)) }
        scroll = ScrollView(this).apply { addView(listBox) }
        root.addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f))
        setContentView(root)
    }

    override fun onResume() { super.onResume(); ui.post(poll) }
    override fun onPause() { super.onPause(); ui.removeCallbacks(poll) }

    /** 重画整个消息列表（服务器按时间升序返回） */
    fun render(arr: JSONArray) {
        lastMsgId = if (arr.length() > 0) arr.getJSONObject(arr.length() - 1).optInt("id", -1) else -1
        listBox.removeAllViews()
        var shown = 0
        for (i in 0 until arr.length()) {
            val m = arr.getJSONObject(i)
            if (LocalMsgDelete.isHidden(this, m.optInt("id"))) continue
            listBox.addView(bubble(m)); shown++
        }
        if (shown == 0) listBox.addView(Ui.tv(this, "还没有消息，打个招呼吧~", 13f, Ui.TEXT_SUB).apply {
            gravity = Gravity.CENTER; setPadding(0, Ui.dp(context, 40f), 0, 0)
        })
        scroll.post { scroll.fullScroll(View.FOCUS_DOWN) }
    }

    private fun bubble(m: JSONObject): View {
        val mine = m.optInt("sender_id") == Prefs.userId(this)
        val recalled = m.optBoolean("is_recalled", false)
        val text = Ui.tv(this, if (recalled) "消息已撤回" else m.optString("content", ""), 15f,
            if (recalled) Ui.TEXT_SUB else if (mine) Ui.ON_ACCENT else Ui.TEXT).apply {
            setPadding(Ui.dp(context, 12f), Ui.dp(context, 8f), Ui.dp(context, 12f), Ui.dp(context, 8f))
            background = if (mine && !recalled) Ui.gradient(context, 14) else Ui.round(Ui.CARD, 14, context)
            maxWidth = (resources.displayMetrics.widthPixels * 0.7).toInt()
        }
        if (!recalled) text.setOnLongClickListener { msgMenu(m.optInt("id"), mine); true }
        return LinearLayout(this).apply {
            gravity = if (mine) Gravity.END else Gravity.START
            setPadding(Ui.dp(context, 12f), Ui.dp(context, 4f), Ui.dp(context, 12f), Ui.dp(context, 4f))
            addView(text)
        }
    }

    /** 自己的消息可撤回；任何消息都可在本机删除 */
    private fun msgMenu(id: Int, mine: Boolean) {
        val items = if (mine) arrayOf("撤回", "删除（仅自己）") else arrayOf("删除（仅自己）")
        AlertDialog.Builder(this).setItems(items) { _, w ->
            if (items[w] == "撤回") bg(RecallMessageCall(id, this)) { r ->
                // 撤回不改变最新消息 id，先作废 lastMsgId 再拉一次，保证重画
                if (r?.ok() == true) { lastMsgId = Int.MIN_VALUE; bg(PollMessagesCall(this), PollResponseHandler(this)) }
                else Ui.toast(this, r?.errorText() ?: "撤回失败")
            } else { LocalMsgDelete.hide(this, id); lastMsgId = Int.MIN_VALUE; bg(PollMessagesCall(this), PollResponseHandler(this)) }
        }.show()
    }

    private fun pickBg() {
        val options = arrayOf("默认深色", "深蓝", "暗紫", "墨绿", "纯黑")
        val hex = arrayOf("", "#0B1220", "#1A1033", "#0B2018", "#000000")
        AlertDialog.Builder(this).setTitle("聊天背景").setItems(options) { _, which ->
            Prefs.setChatBg(this, hex[which]); applyBg(hex[which])
            bg(PickBgChatSettingCall(this, hex, which), ChatBgNoOp)
        }.show()
    }

    private fun applyBg(hex: String) {
        root.setBackgroundColor(if (hex.isEmpty()) Ui.BG else try { Color.parseColor(hex) } catch (e: Exception) { Ui.BG })
    }

    /** 子线程执行 job，主线程回调；异常时回调 null */
    private fun <T> bg(job: () -> T, done: (T?) -> Unit) {
        Thread {
            val r = try { job() } catch (e: Exception) { null }
            runOnUiThread { done(r) }
        }.start()
    }
}

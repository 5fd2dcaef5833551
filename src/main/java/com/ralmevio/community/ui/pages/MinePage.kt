/*
 * Builds the "mine" profile page as a vertical column of views created in code: a header card with
 * the avatar and the styled name, a membership row, a sign-in button, and grouped setting rows
 * made by item() and groupTitle(). Most rows open another activity or a dialog. Network work goes
 * through bg(): its first lambda produces a result, and its second lambda receives that result,
 * which may be null, and uses it to update Prefs, show a toast or build a dialog. Prefs is the
 * shared state: build() reads from it, while refreshFromServer, saveEffect, pickChatBg, pickAvatar
 * and sign write back into it. Changes that alter the drawn page call recreate() on the hosting
 * Activity, so build() runs again against the new Prefs values.
 */
package com.ralmevio.community.ui.pages

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ralmevio.community.core.AccountStore
import com.ralmevio.community.core.Api
import com.ralmevio.community.core.Effects
import com.ralmevio.community.core.Prefs
import com.ralmevio.community.ui.AvatarView
import com.ralmevio.community.ui.LoginActivity
import com.ralmevio.community.MainActivity
import com.ralmevio.community.ui.Ui

import org.json.JSONObject

/** 我的页：资料+等级+签到+个性化 */
class MinePage(ctx: Context) : BasePage(ctx) {

    /**
     * Labels such as name color, effect, theme and account count are read once here. They only
     * change on screen when the page is built again, which is why the setters below recreate the
     * Activity.
     */
    override fun build(): View {
        val root = LinearLayout(ctx); root.orientation = LinearLayout.VERTICAL
        root.setPadding(dp(14f), 0, dp(14f), dp(24f))

        // 顶部用户卡片
        val head = LinearLayout(ctx); head.orientation = LinearLayout.HORIZONTAL; head.gravity = Gravity.CENTER_VERTICAL
        head.background = Ui.gradient(ctx, 18); head.setPadding(dp(20f), dp(20f), dp(20f), dp(20f))
        val av = AvatarView.make(ctx, Prefs.nickname(ctx).ifEmpty { Prefs.username(ctx) }, Prefs.avatar(ctx), Prefs.level(ctx), dp(56f))
        av.setOnClickListener { pickAvatar() }
        head.addView(av, LinearLayout.LayoutParams(dp(56f), dp(56f)))
        val info = LinearLayout(ctx); info.orientation = LinearLayout.VERTICAL
        info.setPadding(dp(14f), 0, 0, 0)
        val name = Ui.tv(ctx, "", 18f, Ui.ON_ACCENT, true)
        // Effects.apply receives the name together with the stored color and effect, and its
        // return value becomes the header text.
        name.text = Effects.apply(ctx, Prefs.nickname(ctx).ifEmpty { Prefs.username(ctx) }, Prefs.nameColor(ctx), Prefs.textEffect(ctx))
        info.addView(name)
        info.addView(Ui.tv(ctx, "@${Prefs.username(ctx)} · Lv.${Prefs.level(ctx)}", 13f, Ui.ON_ACCENT))
        head.addView(info, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(head)

        // 会员中心入口
        val vipRow = LinearLayout(ctx); vipRow.orientation = LinearLayout.HORIZONTAL
        vipRow.gravity = Gravity.CENTER_VERTICAL; vipRow.background = Ui.round(Ui.CARD, 14, ctx)
        vipRow.setPadding(dp(16f), dp(14f), dp(16f), dp(14f))
        // -1 and -2 are the raw values of MATCH_PARENT and WRAP_CONTENT, used the same way
        // throughout this page.
        val vlp = LinearLayout.LayoutParams(-1, -2); vlp.topMargin = dp(12f)
        vipRow.layoutParams = vlp
        vipRow.setOnClickListener { openVip() }
        vipRow.addView(Ui.tv(ctx, "⭐", 20f, Color.parseColor("#F59E0B")))
        val vi = LinearLayout(ctx); vi.orientation = LinearLayout.VERTICAL; vi.setPadding(dp(12f), 0, 0, 0)
        vi.addView(Ui.tv(ctx, "会员中心", 15f, Ui.TEXT, true))
        vi.addView(Ui.tv(ctx, "开通会员 · 解锁特权与大会员标识", 12f, Ui.TEXT_SUB))
        vipRow.addView(vi, LinearLayout.LayoutParams(0, -2, 1f))
        vipRow.addView(Ui.tv(ctx, "›", 20f, Ui.TEXT_SUB))
        root.addView(vipRow)

        val signBtn = Ui.tv(ctx, "每日签到", 15f, Ui.ON_ACCENT, true)
        signBtn.gravity = Gravity.CENTER; signBtn.setPadding(0, dp(14f), 0, dp(14f))
        signBtn.background = Ui.gradient(ctx, 14)
        val slp = LinearLayout.LayoutParams(-1, -2); slp.topMargin = dp(14f); signBtn.layoutParams = slp
        signBtn.setOnClickListener { sign() }
        root.addView(signBtn)

        root.addView(groupTitle("个性化"))
        root.addView(item("🎨 名字颜色", getColorLabel()) { pickNameColor() })
        root.addView(item("✨ 文字特效", getEffectLabel()) { pickTextEffect() })
        root.addView(item("🖼️ 聊天背景", getChatBgLabel()) { pickChatBg() })
        root.addView(item("🌗 主题模式", if (Ui.light) "白天" else "黑夜") { toggleTheme() })

        root.addView(groupTitle("频道"))
        root.addView(item("📺 我的频道", "创建 / 加入") { openChannels() })
        root.addView(groupTitle("我的内容"))
        root.addView(item("📖 写日记", "云端/本地") { openDiary() })
        root.addView(item("📚 我的日记", "") { openDiaryList() })
        root.addView(item("📢 公告与更新", "") { openAnnouncements() })

        root.addView(groupTitle("账号与安全"))
        root.addView(item("🔄 切换账号", "共${AccountStore.count(ctx)}个") { switchAccount() })
        root.addView(item("🔒 账号安全", "改密码/换邮箱") { openSecurity() })
        root.addView(item("退出登录", "") { logout() })

        root.addView(groupTitle("关于"))
        root.addView(item("👤 关于小德社区", "v8.0.4") { about() })
        root.addView(item("📮 意见反馈", "feedback@mail.example") { feedback() })

        // Runs after the view tree is built. The values it writes into Prefs are not pushed into
        // the views created above; they appear on the next build.
        refreshFromServer()
        return page("我的", root)
    }

    private fun about() {
        AlertDialog.Builder(ctx)
            .setTitle("关于小德社区")
            .setMessage("小德社区 · v8.0.4\n\n运营方：示例运营公司\n官方发布页：http://release.example/\n\n一个集社区动态、聊天、日记、日历、频道于一体的交流平台。")
            .setPositiveButton("知道了", null)
            .show()
    }

    /**
     * Saves the inverted theme flag, then recreates the host so every view is rebuilt with the new
     * colors. If ctx is not an Activity, only the flag changes.
     */
    private fun toggleTheme() {
        Ui.setLight(ctx, !Ui.light)
        (ctx as? android.app.Activity)?.recreate()
    }

    private fun openChannels() {
        ctx.startActivity(android.content.Intent(ctx, com.ralmevio.community.ui.ChannelsActivity::class.java))
    }

    // 会员中心
    private fun openVip() {
        // 会员中心在 Compose 版（MainActivity 的“我的”页）
        ctx.startActivity(android.content.Intent(ctx, MainActivity::class.java))
    }

    /**
     * Each stored account is a JSON object, labelled by its nickname or username, with a star
     * added when isVip is true. The add-account entry is appended after all stored accounts.
     */
    private fun switchAccount() {
        val list = AccountStore.list(ctx)
        val accs = (0 until list.length()).map { list.getJSONObject(it) }
        val names = accs.map { a -> (a.optString("nickname").ifEmpty { a.optString("username") }) + if (a.optBoolean("isVip", false)) " ⭐" else "" }.toMutableList()
        names.add("＋ 添加新账号")
        android.app.AlertDialog.Builder(ctx)
            .setTitle("切换账号")
            .setItems(names.toTypedArray()) { _, which ->
                if (which == names.size - 1) {
                    // The add entry is always the last index. For example, with two stored
                    // accounts the accounts sit at 0 and 1, the add entry is 2, and names.size - 1
                    // is 2.
                    val it = android.content.Intent(ctx, com.ralmevio.community.ui.LoginActivity::class.java)
                    it.putExtra("add_account", true)
                    ctx.startActivity(it)
                } else {
                    // 切到已存的账号（用其 token 直接复用登录态）
                    val a = accs[which]
                    // logout runs before the three setters, so whatever it resets cannot undo
                    // them. Only token, username and nickname are copied from the stored entry;
                    // other profile values come later from refreshFromServer.
                    Prefs.logout(ctx)
                    Prefs.setToken(ctx, a.optString("token"))
                    Prefs.setUsername(ctx, a.optString("username"))
                    Prefs.setNickname(ctx, a.optString("nickname"))
                    Ui.toast(ctx, "已切换，请重开 App 生效")
                    (ctx as? android.app.Activity)?.recreate()
                }
            }
            .setNegativeButton("取消", null).show()
    }

    /**
     * Tries a mailto send intent with a preset subject. If startActivity throws, for example when
     * no app handles the intent, it falls back to a dialog that shows the address as text.
     */
    private fun feedback() {
        try {
            val it = android.content.Intent(android.content.Intent.ACTION_SENDTO)
            it.data = android.net.Uri.parse("mailto:feedback@mail.example")
            it.putExtra(android.content.Intent.EXTRA_SUBJECT, "小德社区 意见反馈")
            ctx.startActivity(it)
        } catch (e: Exception) {
            AlertDialog.Builder(ctx).setTitle("意见反馈")
                .setMessage("请发送邮件至：\nfeedback@mail.example").setPositiveButton("知道了", null).show()
        }
    }

    private fun openSecurity() {
        ctx.startActivity(android.content.Intent(ctx, com.ralmevio.community.ui.SecurityActivity::class.java))
    }

    private fun openDiary() {
        ctx.startActivity(android.content.Intent(ctx, com.ralmevio.community.ui.DiaryEditActivity::class.java))
    }

    private fun openDiaryList() {
        // One bg call returns both the cloud body and the local diary JSON as a Pair. A null pair
        // ends the handler without showing anything.
        bg({ val cloud = Api.diaries(Prefs.token(ctx)).body; val local = com.ralmevio.community.ui.LocalDiary.load(ctx).toString(); cloud to local }) { p ->
            val (cloud, local) = p ?: return@bg
            // A null or unparseable cloud body becomes an empty array, so the dialog still opens
            // with whatever local entries exist.
            val arr = try { org.json.JSONArray(cloud ?: "[]") } catch (e: Exception) { org.json.JSONArray() }
            val localArr = try { org.json.JSONArray(local) } catch (e: Exception) { org.json.JSONArray() }
            val v = LinearLayout(ctx); v.orientation = LinearLayout.VERTICAL
            v.setPadding(dp(16f), dp(8f), dp(16f), dp(8f))
            var count = 0
            // Appends one card per diary. The title falls back to "无标题", the content is cut to 50
            // characters, and the tag shows the source.
            fun addDiary(title: String, content: String, date: String, tag: String) {
                val card = LinearLayout(ctx); card.orientation = LinearLayout.VERTICAL
                card.background = Ui.round(Ui.CARD, 12, ctx); card.setPadding(dp(14f), dp(12f), dp(14f), dp(12f))
                val clp = LinearLayout.LayoutParams(-1, -2); clp.bottomMargin = dp(8f); card.layoutParams = clp
                val row = LinearLayout(ctx); row.orientation = LinearLayout.HORIZONTAL; row.gravity = Gravity.CENTER_VERTICAL
                row.addView(Ui.tv(ctx, title.ifEmpty { "无标题" }, 15f, Ui.TEXT, true), LinearLayout.LayoutParams(0, -2, 1f))
                val tv = Ui.tv(ctx, tag, 10f, Ui.CYAN); row.addView(tv); card.addView(row)
                card.addView(Ui.tv(ctx, content.take(50), 12f, Ui.TEXT_SUB))
                card.addView(Ui.tv(ctx, date, 10f, Ui.TEXT_SUB))
                v.addView(card)
            }
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                // Cloud entries marked save_mode "local" are skipped. An entry without save_mode
                // counts as cloud.
                if (o.optString("save_mode", "cloud") == "local") continue
                // The date uses diary_date and falls back to the first ten characters of
                // created_at, or an empty string when both are missing.
                addDiary(o.optString("title"), o.optString("content"), o.optString("diary_date", o.optString("created_at", "").take(10)), "云端")
                count++
            }
            for (i in 0 until localArr.length()) {
                val o = localArr.getJSONObject(i)
                addDiary(o.optString("title"), o.optString("content"), o.optString("diary_date", ""), "本地")
                count++
            }
            // count covers both sources, so the placeholder appears only when cloud and local are
            // both empty.
            if (count == 0) v.addView(Ui.tv(ctx, "还没有日记，去写一篇吧~", 13f, Ui.TEXT_SUB))
            val sv = android.widget.ScrollView(ctx); sv.addView(v)
            AlertDialog.Builder(ctx).setTitle("我的日记").setView(sv)
                .setPositiveButton("写新日记") { _, _ -> openDiary() }
                .setNegativeButton("关闭", null).show()
        }
    }

    /**
     * A null response or an unparseable body gives an empty array, which shows "暂无公告" rather than
     * an error.
     */
    private fun openAnnouncements() {
        bg({ Api.announcements(Prefs.token(ctx)) }) { r ->
            val arr = try { org.json.JSONArray(r?.body ?: "[]") } catch (e: Exception) { org.json.JSONArray() }
            val v = LinearLayout(ctx); v.orientation = LinearLayout.VERTICAL
            v.setPadding(dp(16f), dp(8f), dp(16f), dp(8f))
            if (arr.length() == 0) {
                v.addView(Ui.tv(ctx, "暂无公告", 13f, Ui.TEXT_SUB))
            } else {
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    val card = LinearLayout(ctx); card.orientation = LinearLayout.VERTICAL
                    card.setPadding(0, dp(8f), 0, dp(12f))
                    val ver = o.optString("target_version", "")
                    val title = o.optString("title", "公告")
                    // A non-empty target_version is appended in brackets, e.g. a title "修复" with
                    // version "2.1" shows "修复 [2.1]".
                    card.addView(Ui.tv(ctx, title + if (ver.isNotEmpty()) " [$ver]" else "", 15f, Ui.CYAN, true))
                    card.addView(Ui.tv(ctx, o.optString("content", ""), 13f, Ui.TEXT))
                    card.addView(Ui.tv(ctx, o.optString("created_at", "").take(10), 10f, Ui.TEXT_SUB))
                    v.addView(card)
                }
            }
            val sv = android.widget.ScrollView(ctx); sv.addView(v)
            AlertDialog.Builder(ctx).setTitle("公告与更新").setView(sv)
                .setPositiveButton("关闭", null).show()
        }
    }

    /**
     * Nickname and level keep their current Prefs value when the key is missing. name_color and
     * text_effect default to empty strings, so a response without them clears both. A null
     * response or null json leaves Prefs untouched.
     */
    private fun refreshFromServer() {
        bg({ Api.me(Prefs.token(ctx)) }) { r ->
            r?.json()?.let {
                Prefs.setNickname(ctx, it.optString("nickname", Prefs.nickname(ctx)))
                Prefs.setLevel(ctx, it.optInt("level", Prefs.level(ctx)))
                Prefs.setNameColor(ctx, it.optString("name_color", ""))
                Prefs.setTextEffect(ctx, it.optString("text_effect", ""))
            }
        }
    }

    private fun groupTitle(t: String): TextView {
        val tv = Ui.tv(ctx, t, 14f, Ui.TEXT_SUB, true)
        tv.setPadding(dp(6f), dp(22f), 0, dp(8f)); return tv
    }

    /**
     * The value label is added only when it is non-empty, and the trailing arrow is always shown.
     * The whole row is the click target.
     */
    private fun item(title: String, value: String, onClick: () -> Unit): View {
        val row = LinearLayout(ctx); row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL; row.background = Ui.round(Ui.CARD, 12, ctx)
        row.setPadding(dp(16f), dp(16f), dp(16f), dp(16f))
        val lp = LinearLayout.LayoutParams(-1, -2); lp.bottomMargin = dp(8f); row.layoutParams = lp
        row.addView(Ui.tv(ctx, title, 15f, Ui.TEXT), LinearLayout.LayoutParams(0, -2, 1f))
        if (value.isNotEmpty()) row.addView(Ui.tv(ctx, value, 13f, Ui.TEXT_SUB))
        row.addView(Ui.tv(ctx, "  ›", 18f, Ui.TEXT_SUB))
        row.setOnClickListener { onClick() }
        return row
    }

    /**
     * NAME_COLORS is read as pairs of (label, stored value). The first pair whose value equals the
     * saved color gives the label, and "默认" is returned when none matches.
     */
    private fun getColorLabel(): String {
        val c = Prefs.nameColor(ctx)
        return Effects.NAME_COLORS.firstOrNull { it.second == c }?.first ?: "默认"
    }

    private fun getEffectLabel(): String {
        val e = Prefs.textEffect(ctx)
        return Effects.TEXT_EFFECTS.firstOrNull { it.second == e }?.first ?: "无"
    }

    /**
     * Only checks whether a background is stored, because the picker's own labels are not kept in
     * Prefs.
     */
    private fun getChatBgLabel(): String {
        val bg = Prefs.chatBg(ctx)
        return if (bg.isEmpty()) "默认" else "已设置"
    }

    /**
     * The level is read once when the dialog opens. Locked colors stay selectable but carry a "需
     * Lv.N" suffix, and the click handler checks the level again before saving.
     */
    private fun pickNameColor() {
        val lv = Prefs.level(ctx)
        val names = Effects.NAME_COLORS.map { (text, c) ->
            val minLv = Effects.nameColorMinLevel(c)
            if (minLv > lv) "$text（需 Lv.${minLv}）" else text
        }
        val arr = names.toTypedArray()
        AlertDialog.Builder(ctx).setTitle("选择名字颜色")
            .setItems(arr) { _, which ->
                val c = Effects.NAME_COLORS[which].second
                val minLv = Effects.nameColorMinLevel(c)
                // For example, at level 3 a color needing level 5 gives the toast "等级不足，需 Lv.5",
                // and nothing is sent to the server.
                if (minLv > lv) {
                    Ui.toast(ctx, "等级不足，需 Lv.${minLv}")
                    return@setItems
                }
                saveEffect(nameColor = c)
            }.show()
    }

    /**
     * Works the same way as pickNameColor, but uses TEXT_EFFECTS and textEffectMinLevel and saves
     * through the textEffect argument.
     */
    private fun pickTextEffect() {
        val lv = Prefs.level(ctx)
        val names = Effects.TEXT_EFFECTS.map { (text, e) ->
            val minLv = Effects.textEffectMinLevel(e)
            if (minLv > lv) "$text（需 Lv.${minLv}）" else text
        }
        val arr = names.toTypedArray()
        AlertDialog.Builder(ctx).setTitle("选择文字特效")
            .setItems(arr) { _, which ->
                val e = Effects.TEXT_EFFECTS[which].second
                val minLv = Effects.textEffectMinLevel(e)
                if (minLv > lv) {
                    Ui.toast(ctx, "等级不足，需 Lv.${minLv}")
                    return@setItems
                }
                saveEffect(textEffect = e)
            }.show()
    }

    /**
     * Sends only the arguments that are non-null, so one call changes a single setting without
     * touching the other. Prefs is written only after the server reports ok; then the page is
     * recreated to show the change.
     */
    private fun saveEffect(nameColor: String? = null, textEffect: String? = null) {
        val setting = JSONObject()
        if (nameColor != null) setting.put("name_color", nameColor)
        if (textEffect != null) setting.put("text_effect", textEffect)
        bg({ Api.chatSetting(Prefs.token(ctx), setting) }) { r ->
            if (r?.ok() == true) {
                if (nameColor != null) Prefs.setNameColor(ctx, nameColor)
                if (textEffect != null) Prefs.setTextEffect(ctx, textEffect)
                Ui.toast(ctx, "已保存")
                (ctx as? android.app.Activity)?.recreate()
            } else Ui.toast(ctx, r?.errorText() ?: "保存失败")
        }
    }

    /**
     * options and values are matched by index. The empty first value is the default choice, and
     * getChatBgLabel reports it as "默认".
     */
    private fun pickChatBg() {
        val options = arrayOf("默认深色", "深蓝", "暗紫", "墨绿", "纯黑")
        val values = arrayOf("", "#0B1220", "#1A1033", "#0B2018", "#000000")
        AlertDialog.Builder(ctx).setTitle("聊天背景")
            .setItems(options) { _, which ->
                val setting = JSONObject().put("chat_bg", values[which])
                bg({ Api.chatSetting(Prefs.token(ctx), setting) }) { r ->
                    if (r?.ok() == true) {
                        // The local copy is written only after the server accepts the setting, so
                        // a failed request leaves the previous background in Prefs.
                        Prefs.setChatBg(ctx, values[which])
                        Ui.toast(ctx, "背景已设置")
                        (ctx as? android.app.Activity)?.recreate()
                    } else Ui.toast(ctx, r?.errorText() ?: "保存失败")
                }
            }.show()
    }

    private fun pickAvatar() {
        // Image picking depends on MainActivity.pickImage. Any other host gets a toast and the
        // method returns before anything else runs.
        val act = ctx as? MainActivity ?: run { Ui.toast(ctx, "请在我的页面操作"); return }
        act.pickImage { uri ->
            if (uri == null) return@pickImage
            Ui.toast(ctx, "上传中…")
            bg({
                try {
                    val rawBytes = ctx.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                    // Re-encoding happens only above 512 * 1024 = 524,288 bytes. Smaller files are
                    // uploaded with their original bytes and format.
                    val compressed = if (rawBytes.size > 512 * 1024) {
                        var bmp = android.graphics.BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.size)
                        // When decoding returns null, the raw bytes are uploaded unchanged.
                        if (bmp != null) {
                            val maxW = 512
                            // Scales to a width of 512 while keeping the aspect ratio. For
                            // example, 2048x1536 becomes 512 x (1536*512/2048) = 512x384. For an
                            // extreme strip such as 4000x2 the height would be 0.256, truncated to
                            // 0, so coerceAtLeast(1) keeps it at 1.
                            if (bmp.width > maxW) { bmp = android.graphics.Bitmap.createScaledBitmap(bmp, maxW, (bmp.height * maxW.toFloat() / bmp.width).toInt().coerceAtLeast(1), true) }
                            val out = java.io.ByteArrayOutputStream()
                            // Large images are always re-encoded as JPEG at quality 85, whatever
                            // their source format; the temp file name ends in .jpg to match.
                            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, out)
                            out.toByteArray()
                        } else rawBytes
                    } else rawBytes
                    val tmp = java.io.File.createTempFile("avatar", ".jpg", ctx.cacheDir)
                    // The temp file is deleted in finally, whether the upload returns or throws.
                    // Any exception in this block makes the result null, which leads to the "上传失败"
                    // toast.
                    val r = try { tmp.writeBytes(compressed); Api.uploadAvatar(Prefs.token(ctx), tmp) } finally { tmp.delete() }
                    r
                } catch (e: Exception) { null }
            }) { r ->
                val path = r?.json()?.optString("avatar", "") ?: ""
                if (r?.ok() == true) {
                    // The avatar path is saved only when the response is ok and contains a
                    // non-empty avatar field. An ok response without a path still shows success.
                    if (path.isNotEmpty()) Prefs.setAvatar(ctx, path)
                    Ui.toast(ctx, "头像已更新")
                    (ctx as? android.app.Activity)?.recreate()
                } else {
                    Ui.toast(ctx, r?.errorText() ?: "上传失败")
                }
            }
        }
    }

    /**
     * When a JSON body exists, the toast shows the server's msg, or "签到完成" if msg is missing.
     * "签到失败" appears only when there is no JSON at all.
     */
    private fun sign() {
        bg({ Api.sign(Prefs.token(ctx)) }) { r ->
            val j = r?.json()
            Ui.toast(ctx, j?.optString("msg", "签到完成") ?: "签到失败")
            // Exp and level are stored only when ok is true. The header level text still shows the
            // old value until the page is rebuilt.
            j?.let { if (it.optBoolean("ok")) { Prefs.setExp(ctx, it.optInt("exp")); Prefs.setLevel(ctx, it.optInt("level")) } }
        }
    }

    /**
     * After confirmation it clears the session, opens the login screen and finishes the host
     * Activity, so Back does not return to this page.
     */
    private fun logout() {
        AlertDialog.Builder(ctx).setTitle("退出登录").setMessage("确定要退出吗？")
            .setPositiveButton("退出") { _, _ ->
                Prefs.logout(ctx)
                ctx.startActivity(Intent(ctx, LoginActivity::class.java))
                (ctx as? android.app.Activity)?.finish()
            }
            .setNegativeButton("取消", null).show()
    }
}

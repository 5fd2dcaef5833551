/*
 * Shows a login form built entirely in code and, when login succeeds, stores the returned session
 * before opening MainActivity. onCreate builds the layout from LoginUi and Ui helpers and wires
 * three click targets. The login button passes the trimmed username and the raw password to
 * doLogin. doLogin calls Api.login on a worker thread, then goes back to the UI thread to save the
 * session through Prefs and AccountStore, or to show the error text.
 */
package com.ralmevio.community.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ralmevio.community.MainActivity
import com.ralmevio.community.core.AccountStore
import com.ralmevio.community.core.Api
import com.ralmevio.community.core.Prefs

class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // p is only a short alias for the activity, passed to every view constructor and Ui
        // helper.
        val p = this
        val root = LinearLayout(p).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Ui.BG)
            setPadding(Ui.dp(p, 28f), 0, Ui.dp(p, 28f), 0)
        }

        val logo = TextView(p).apply {
            text = "德"
            textSize = 40f
            gravity = Gravity.CENTER
            setTextColor(Ui.ON_ACCENT)
            background = Ui.gradient(p, 20)
        }
        root.addView(logo, LinearLayout.LayoutParams(Ui.dp(p, 84f), Ui.dp(p, 84f)))
        root.addView(Ui.tv(p, "小德社区", 22f, Ui.TEXT, true).apply {
            gravity = Gravity.CENTER; setPadding(0, Ui.dp(p, 18f), 0, Ui.dp(p, 24f))
        })

        val user = LoginUi.edit(this, "用户名 / 邮箱")
        val pass = LoginUi.edit(this, "密码").apply { inputType = 0x00000081 } // text password
        // addView without params keeps the full-width LayoutParams and bottom margin that
        // LoginUi.edit already set.
        root.addView(user); root.addView(pass)

        val btn = LoginUi.action(this, "登 录")
        root.addView(btn)

        val links = LinearLayout(p).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER
            setPadding(0, Ui.dp(p, 18f), 0, 0)
        }
        val reg = Ui.tv(p, "注册新账号", 14f, Ui.CYAN).apply {
            setPadding(Ui.dp(p, 10f), 0, Ui.dp(p, 10f), 0)
        }
        val sep = Ui.tv(p, "|", 14f, Ui.TEXT_SUB)
        val forgot = Ui.tv(p, "忘记密码", 14f, Ui.CYAN).apply {
            setPadding(Ui.dp(p, 10f), 0, Ui.dp(p, 10f), 0)
        }
        links.addView(reg); links.addView(sep); links.addView(forgot)
        root.addView(links)

        setContentView(root)

        // Only the username is trimmed, so spaces around the password are sent as typed.
        btn.setOnClickListener { doLogin(user.text.toString().trim(), pass.text.toString()) }
        // 注册在 Compose 登录页（未登录时 MainActivity 显示登录 / 注册）
        reg.setOnClickListener { startActivity(Intent(p, MainActivity::class.java)) }
        forgot.setOnClickListener { startActivity(Intent(p, ForgotActivity::class.java)) }
    }

    private fun doLogin(u: String, pw: String) {
        // Blank input stops here with a toast and sends no request; whitespace-only input counts
        // as blank.
        if (u.isBlank() || pw.isBlank()) { Ui.toast(this, "请输入用户名和密码"); return }
        // Api.login runs on a plain thread so the network call stays off the main thread, while
        // every toast and Prefs write happens inside runOnUiThread.
        Thread {
            val resp = Api.login(u, pw)
            runOnUiThread {
                val j = resp.json()
                // Success needs both an ok response and a parsed body; the body must also hold a
                // user object, since getJSONObject throws when it is missing.
                if (resp.ok() && j != null) {
                    val user = j.getJSONObject("user")
                    // 当前会话
                    Prefs.setToken(this, j.optString("access_token"))
                    Prefs.setUsername(this, user.optString("username"))
                    Prefs.setNickname(this, user.optString("nickname"))
                    Prefs.setUserId(this, user.optInt("id"))
                    // Absent fields fall back to level 1, exp 0 and empty strings, so each setter
                    // gets a value.
                    Prefs.setLevel(this, user.optInt("level", 1))
                    Prefs.setExp(this, user.optInt("exp", 0))
                    Prefs.setNameColor(this, user.optString("name_color", ""))
                    Prefs.setTextEffect(this, user.optString("text_effect", ""))
                    Prefs.setAvatar(this, user.optString("avatar", ""))
                    // 同步写入多账号列表
                    AccountStore.upsert(
                        this,
                        user.optString("username"),
                        user.optString("nickname"),
                        j.optString("access_token"),
                        user.optBoolean("is_vip", false)
                    )
                    // finish removes this screen, so Back from MainActivity does not return to the
                    // login form.
                    Ui.toast(this, "登录成功"); startActivity(Intent(this, MainActivity::class.java)); finish()
                } else Ui.toast(this, resp.errorText())
            }
        }.start()
    }
}

/*
 * Builds an account and security screen entirely in code, with three forms: change password,
 * change username, and rebind email using a verification code. onCreate stacks every view in a
 * vertical column inside a ScrollView, reads the saved token once, and wires each button to a
 * doChange method or, for the send-code button, to an inline handler. Each handler checks its
 * input on the UI thread, then calls Api on a new background Thread and posts the resulting toast
 * back with runOnUiThread. Only a successful username change also writes to Prefs.
 */
package com.ralmevio.community.ui

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ralmevio.community.core.Api
import com.ralmevio.community.core.Prefs

/** 账号与安全：修改密码、修改用户名、换绑邮箱 */
class SecurityActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ctx = this
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Ui.BG)
            setPadding(Ui.dp(ctx, 20f), Ui.dp(ctx, 24f), Ui.dp(ctx, 20f), 0)
        }
        root.addView(Ui.tv(ctx, "账号与安全", 20f, Ui.TEXT, true).apply {
            setPadding(0, 0, 0, Ui.dp(ctx, 16f))
        })

        // 修改密码
        root.addView(section("修改密码"))
        val oldPwd = LoginUi.edit(this, "原密码").apply {
            inputType = android.text.InputType.TYPE_CLASS_TEXT or
                android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val newPwd = LoginUi.edit(this, "新密码（至少6位）").apply {
            inputType = android.text.InputType.TYPE_CLASS_TEXT or
                android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        root.addView(oldPwd); root.addView(newPwd)
        val btnPwd = LoginUi.action(this, "确认修改密码")
        root.addView(btnPwd)

        // 修改用户名
        root.addView(section("修改用户名"))
        val newName = LoginUi.edit(this, "新用户名（3~50字符）")
        val curPwdForName = LoginUi.edit(this, "当前密码（验证身份）").apply {
            inputType = android.text.InputType.TYPE_CLASS_TEXT or
                android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        root.addView(newName); root.addView(curPwdForName)
        val btnName = LoginUi.action(this, "确认修改用户名")
        root.addView(btnName)

        // 换绑邮箱
        root.addView(section("换绑邮箱"))
        val newEmail = LoginUi.edit(this, "新邮箱")
        root.addView(newEmail)
        val codeRow = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, and the bottom margin
            // spaces the row from the confirm button below it.
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = Ui.dp(ctx, 10f) }
        }
        val bindCodeEt = LoginUi.edit(this, "验证码").apply {
            // A width of 0 with weight 1 makes the code field fill whatever width the send button
            // leaves.
            layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
        }
        val sendCodeBtn = Ui.tv(ctx, "发送验证码", 13f, Ui.CYAN, true).apply {
            gravity = Gravity.CENTER
            setPadding(Ui.dp(ctx, 14f), Ui.dp(ctx, 14f), Ui.dp(ctx, 14f), Ui.dp(ctx, 14f))
            background = Ui.roundStroke(Ui.CARD, Ui.CYAN, 12, ctx)
        }
        codeRow.addView(bindCodeEt); codeRow.addView(sendCodeBtn)
        root.addView(codeRow)
        val btnEmail = LoginUi.action(this, "确认换绑邮箱")
        root.addView(btnEmail)

        val scroll = ScrollView(ctx); scroll.addView(root)
        setContentView(scroll)
        // The token is read once here and captured by every listener, so a token that changes
        // while this screen is open is not picked up.
        val token = Prefs.token(this)

        btnPwd.setOnClickListener {
            doChangePwd(token, oldPwd.text.toString(), newPwd.text.toString())
        }
        btnName.setOnClickListener {
            doChangeName(token, newName.text.toString().trim(), curPwdForName.text.toString())
        }
        sendCodeBtn.setOnClickListener {
            val email = newEmail.text.toString().trim()
            // This is only a rough check: "a@" passes, while "abc" or blank input is rejected
            // before any request is sent.
            if (email.isBlank() || !email.contains("@")) {
                Ui.toast(this, "请输入正确邮箱"); return@setOnClickListener
            }
            // The network call runs off the main thread, and the toast has to go back through
            // runOnUiThread because views may only be touched on the UI thread.
            Thread {
                val r = Api.sendCode(email, "bind")
                runOnUiThread {
                    if (r.ok()) Ui.toast(this, "验证码已发送") else Ui.toast(this, r.errorText())
                }
            }.start()
        }
        btnEmail.setOnClickListener {
            doChangeEmail(token, newEmail.text.toString().trim(), bindCodeEt.text.toString().trim())
        }
    }

    private fun doChangePwd(token: String, o: String, n: String) {
        // The new password must be at least 6 characters, so "12345" is rejected and "123456" is
        // accepted. The old password only needs to be non-blank.
        if (o.isBlank() || n.length < 6) { Ui.toast(this, "请填写原密码，新密码至少6位"); return }
        Thread {
            val r = Api.changePassword(token, o, n)
            // Both outcomes only show a toast, and the stored token is left unchanged.
            runOnUiThread { Ui.toast(this, if (r.ok()) "密码修改成功，请重新登录" else r.errorText()) }
        }.start()
    }

    private fun doChangeName(token: String, name: String, pwd: String) {
        // Only the 3-character minimum is checked here, and the caller has already trimmed the
        // name, so "  ab " counts as 2 characters.
        if (name.length < 3) { Ui.toast(this, "用户名至少3个字符"); return }
        if (pwd.isBlank()) { Ui.toast(this, "请输入当前密码"); return }
        Thread {
            val r = Api.changeUsername(token, name, pwd)
            runOnUiThread {
                // Prefs is updated only after the server accepts the change, and it stores the
                // same trimmed name that was sent.
                if (r.ok()) { Ui.toast(this, "用户名修改成功"); Prefs.setUsername(this, name) }
                else Ui.toast(this, r.errorText())
            }
        }.start()
    }

    private fun doChangeEmail(token: String, email: String, code: String) {
        // Both values arrive trimmed. Nothing here checks whether a code was actually requested
        // for this email.
        if (email.isBlank() || code.isBlank()) { Ui.toast(this, "请填写新邮箱和验证码"); return }
        Thread {
            val r = Api.changeEmail(token, email, code)
            runOnUiThread { Ui.toast(this, if (r.ok()) "邮箱换绑成功" else r.errorText()) }
        }.start()
    }

    /**
     * Builds the cyan heading placed above each form.
     */
    private fun section(t: String): TextView =
        Ui.tv(this, t, 14f, Ui.CYAN, true).apply {
            // Inside apply, this refers to the TextView, so the activity has to be named
            // explicitly for the dp conversion.
            setPadding(0, Ui.dp(this@SecurityActivity, 18f), 0, Ui.dp(this@SecurityActivity, 8f))
        }
}

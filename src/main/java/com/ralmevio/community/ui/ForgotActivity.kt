/*
 * Builds a password-reset screen in code and drives two network steps from it: sending an email
 * code, then resetting the password with that code. Both calls run on a plain background thread
 * and report back through runOnUiThread with a toast. The countdownRunning flag links the send
 * request to the 60-second countdown that follows, so the send button does nothing from the tap
 * until the countdown ends or the request fails.
 */
package com.ralmevio.community.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ralmevio.community.core.Api

class ForgotActivity : AppCompatActivity() {
    /**
     * True from a send tap until the countdown ends or the send fails; doSendCode returns early
     * while it is set.
     */
    private var countdownRunning = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ctx = this

        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Ui.BG)
            setPadding(Ui.dp(ctx,28f),Ui.dp(ctx,40f),Ui.dp(ctx,28f),0)
        }
        root.addView(Ui.tv(ctx,"找回密码",22f,Ui.TEXT,true).apply { setPadding(0,0,0,Ui.dp(ctx,6f)) })
        root.addView(Ui.tv(ctx,"通过绑定邮箱接收验证码重置密码",12f,Ui.TEXT_SUB).apply { setPadding(0,0,0,Ui.dp(ctx,18f)) })

        val emailEt = LoginUi.edit(this,"注册时绑定的邮箱").also{root.addView(it)}

        val codeRow = LinearLayout(ctx).apply {
            orientation=LinearLayout.HORIZONTAL
            layoutParams=LinearLayout.LayoutParams(-1,-2).apply{bottomMargin=Ui.dp(ctx,10f)}
        }
        // Zero width with weight 1 lets the code field take whatever width the send button leaves.
        val codeEt = LoginUi.edit(this,"邮箱验证码").apply{layoutParams=LinearLayout.LayoutParams(0,-2,1f)}
        val codeBtn = Ui.tv(ctx,"发送验证码",13f,Ui.CYAN,true).apply {
            gravity=Gravity.CENTER
            setPadding(Ui.dp(ctx,14f),Ui.dp(ctx,14f),Ui.dp(ctx,14f),Ui.dp(ctx,14f))
            background=Ui.roundStroke(Ui.CARD,Ui.CYAN,12,ctx)
        }
        codeRow.addView(codeEt); codeRow.addView(codeBtn)
        root.addView(codeRow)

        val pwEt = LoginUi.edit(this,"新密码（至少6位）").also{it.inputType=android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD; root.addView(it)}
        val resetBtn = LoginUi.action(this,"重置密码").also{root.addView(it)}
        val backBtn = LoginUi.outline(this,"返回登录").also{root.addView(it)}
        setContentView(root)

        codeBtn.setOnClickListener { doSendCode(emailEt.text.toString().trim(),codeBtn) }
        // Email and code are trimmed, but the password is passed as typed, so surrounding spaces
        // count toward its length.
        resetBtn.setOnClickListener {
            doReset(emailEt.text.toString().trim(),codeEt.text.toString().trim(),pwEt.text.toString())
        }
        backBtn.setOnClickListener { finish() }
    }

    private fun doSendCode(email:String, btn:TextView){
        if(email.isBlank()||!email.contains("@")){Ui.toast(this,"请输入正确邮箱");return}
        // Only one send per countdown; the flag is set before the request, so taps
        // during a pending request are ignored.
        if(countdownRunning) return
        countdownRunning=true
        Thread{
            val r = Api.sendCode(email,"reset")
            runOnUiThread {
                // On failure the flag is cleared so the user can tap send again at once; on
                // success it stays set into the countdown.
                if(r.ok()){ Ui.toast(this,"验证码已发送，请查收邮箱"); startCountdown(btn) }
                else { countdownRunning=false; Ui.toast(this,r.errorText()) }
            }
        }.start()
    }

    private fun startCountdown(btn:TextView){
        countdownRunning=true
        // The label shows 60s at once, then one tick per second: after 1 s it reads 59s, and after
        // 60 s s reaches 0, the original label returns and sending is allowed again.
        var s=60; btn.text="${s}s"
        val h=Handler(Looper.getMainLooper())
        h.postDelayed(object:Runnable{override fun run(){
            s--; if(s<=0){ countdownRunning=false; btn.text="发送验证码" }
            else { btn.text="${s}s"; h.postDelayed(this,1000) }
        }},1000)
    }

    private fun doReset(email:String,code:String,pw:String){
        if(email.isBlank()||code.isBlank()){Ui.toast(this,"请填写邮箱和验证码");return}
        // Only length is checked here, so a 5-character password is rejected before any request is
        // made.
        if(pw.length<6){Ui.toast(this,"新密码至少6位");return}
        Thread{
            val r = Api.resetPassword(email,code,pw)
            runOnUiThread {
                // Success closes this screen, returning to the previous one in the back stack.
                if(r.ok()){ Ui.toast(this,"密码已重置，请重新登录"); finish() }
                else Ui.toast(this,r.errorText())
            }
        }.start()
    }
}

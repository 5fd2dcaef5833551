/*
 * Handles the aggregated-login deep link by checking query parameters in a fixed order: bind
 * result, login error, token, then ticket. A link matching none of these just finishes. Each
 * branch reports through AggResultBus. The bind and error branches toast and finish, and the
 * ticket branch reopens MainActivity. The token branch runs a coroutine that stores the token,
 * fetches the profile or falls back to the user parameter, saves the user JSON and syncs login
 * state. Base64 parameters go through decodeB64, which gives an empty string on bad input.
 */
package com.ralmevio.community.ui.auth

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.AggResultBus
import com.ralmevio.community.data.AggUser
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.UserOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.launch

/**
 * 聚合登录回调深链接接收 Activity。
 *
 * 落地参数（query）：bind_ok=1+type+nick / bind_err（绑定结果）/ err（登录错误）
 *                    / token+user[+type]（直接登录）/ ticket+type+nick+face（需补资料）
 */
class AggAuthActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch without data finishes immediately.
        val uri = intent?.data ?: run { finish(); return }
        // 读取 query 参数，解析异常时返回 null
        val param: (String) -> String? = { name -> runCatching { uri.getQueryParameter(name) }.getOrNull() }
        // Despite its name, sp holds the bind_ok value.
        val sp = param("bind_ok")
        val bindErr = param("bind_err")

        // —— 绑定回调：bind_ok=1 或 bind_err，结果透传给宿主 toast + 刷新绑定状态 ——
        if (sp == "1" || !bindErr.isNullOrBlank()) {
            val ok = sp == "1"
            AggResultBus.postBind(
                ok,
                param("type").orEmpty(),
                decodeB64(param("nick")),
                bindErr.orEmpty())
            Toast.makeText(this, if (ok) "绑定成功" else (bindErr ?: "绑定失败"), Toast.LENGTH_SHORT).show()
            finish(); return
        }

        // —— 授权回调：先取登录错误 ——
        val loginErr = param("err")
        if (!loginErr.isNullOrBlank()) {
            // A failed login is posted with an empty type.
            AggResultBus.postLogin(false, "", loginErr)
            Toast.makeText(this, loginErr, Toast.LENGTH_LONG).show()
            finish(); return
        }

        val loginToken = param("token")
        if (!loginToken.isNullOrBlank()) {
            // 老用户：token + user → 注入 token 后拉取用户资料
            enterWithToken(loginToken, decodeB64(param("user")),
                param("type").orEmpty())
            // Returns without finish(); the coroutine in enterWithToken finishes the activity.
            return
        }

        // 新用户：ticket → 投递补资料事件并回到 MainActivity
        val ticket = param("ticket")
        if (!ticket.isNullOrBlank()) {
            AggResultBus.postNeedProfile(
                ticket, param("type").orEmpty(),
                decodeB64(param("nick")), decodeB64(param("face")))
            // MainActivity is loaded by name. CLEAR_TOP removes activities above an existing
            // MainActivity instead of stacking a new one.
            val launch = Intent(this, Class.forName("com.ralmevio.community.MainActivity"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(launch); finish(); return
        }

        finish()
    }

    /** 老用户直落：注入 token 后拉取用户资料并保存登录态；
     *  接口失败则回退到落地参数中的 user。 */
    private fun enterWithToken(token: String, userB64: String, typeKey: String) {
        // lifecycleScope cancels this work if the activity is destroyed.
        lifecycleScope.launch {
            RalmevioApp.store.token = token
            val me: UserOut? = when (val r = safeCall { Repo.api.profile() }) {
                is ApiResult.Ok -> r.data
                is ApiResult.Err -> null
            }
            val u = me ?: run {
                // 回退：解析落地参数中的 user
                runCatching {
                    // userB64 already holds the decoded JSON text. A blank value, unparsable JSON
                    // or id 0 all produce null.
                    if (userB64.isBlank()) null
                    else Gson().fromJson(userB64, AggUser::class.java)
                }.getOrNull()?.takeIf { it.id != 0 }?.let {
                    UserOut(id = it.id, username = it.username,
                        nickname = it.nickname, avatar = it.avatar)
                }
            }
            if (u == null) {
                // 连回退都没有：token 也回退掉，避免半登录态
                RalmevioApp.store.token = ""
                AggResultBus.postLogin(false, "", "获取账号信息失败，请重试")
                Toast.makeText(this@AggAuthActivity, "获取账号信息失败", Toast.LENGTH_LONG).show()
                finish(); return@launch
            }
            // The user JSON is saved before syncLoginState, so the sync sees the new user.
            RalmevioApp.store.currentUserJson = Gson().toJson(u)
            RalmevioApp.syncLoginState()
            AggResultBus.postLogin(true, typeKey)
            goMain("登录成功")
        }
    }

    private fun goMain(tip: String) {
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show()
        val launch = Intent(this, Class.forName("com.ralmevio.community.MainActivity"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(launch); finish()
    }

    /** URL-safe base64（缺 padding 时先补 =）→ UTF-8 字符串；失败返回空串 */
    private fun decodeB64(s: String?): String {
        if (s.isNullOrBlank()) return ""
        return runCatching {
            // Restores the missing padding, e.g. length 10 gives 10 % 4 = 2, so "==" is added;
            // length 12 adds nothing.
            val pad = "=".repeat((4 - s.length % 4) % 4)
            String(Base64.decode(s + pad, Base64.URL_SAFE or Base64.NO_WRAP),
                Charsets.UTF_8)
        }.getOrDefault("")
    }
}

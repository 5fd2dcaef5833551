/*
 * Hands the signed-in session to a calling app. It reads a callback URI from the launching intent
 * and turns the caller away with a toast when no one is logged in. Otherwise it asks the user to
 * confirm, requests a game token, and opens the callback with the token, uid and nickname
 * appended. Each dialog choice ends by finishing the activity, and the authorise path finishes
 * only after the request completes.
 */
package com.ralmevio.community.ui.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.launch

/** 第三方登录授权中转页。
 *
 *  从 intent 数据里取 `callback` 参数（缺省为 `ralmevio://auth/result`），然后：
 *    1) 未登录 → 吐回一个 toast，提示用户先登录，并以取消结果返回；
 *    2) 已登录 → 经用户确认后调 issueGameToken 拿 game_token，
 *       再跳回 `<callback>?token=...&uid=...&nickname=...`。 */
class ThirdPartyAuthActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback = intent?.data?.getQueryParameter("callback") ?: "ralmevio://auth/result"

        // The check runs before any dialog is built, so a signed-out user never sees the
        // confirmation prompt.
        if (!RalmevioApp.store.isLoggedIn) {
            Toast.makeText(this, "请先在小德社区登录", Toast.LENGTH_LONG).show()
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        AlertDialog.Builder(this)
            .setTitle("第三方授权")
            .setMessage("授权后将把你的登录凭证、uid 和昵称发送到：\n$callback")
            .setPositiveButton("授权") { _, _ ->
        lifecycleScope.launch {
            // safeCall folds the network call into ApiResult, so a thrown failure arrives as Err
            // with a message instead of crashing the coroutine.
            when (val r = safeCall { Repo.api.issueGameToken() }) {
                is ApiResult.Ok -> {
                    val env = r.data
                    val data = env.data
                    // Both conditions must hold: a code of 0 with null data still falls through to
                    // the message toast.
                    if (env.code == 0 && data != null) {
                        val ret = Uri.parse(callback).buildUpon()
                            .appendQueryParameter("token", data.token)
                            .appendQueryParameter("uid", data.player?.uid?.toString() ?: "")
                            .appendQueryParameter("nickname", data.player?.nickname ?: "")
                            .build()
                        val go = Intent(Intent.ACTION_VIEW, ret).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // runCatching turns a launch failure, such as no app handling the URI,
                        // into the failure toast.
                        runCatching { startActivity(go) }
                            .onSuccess { Toast.makeText(this@ThirdPartyAuthActivity, "授权成功", Toast.LENGTH_SHORT).show() }
                            .onFailure { Toast.makeText(this@ThirdPartyAuthActivity, "授权失败", Toast.LENGTH_LONG).show() }
                    } else {
                        Toast.makeText(this@ThirdPartyAuthActivity,
                            env.msg.ifBlank { "授权失败" }, Toast.LENGTH_LONG).show()
                    }
                }
                is ApiResult.Err -> {
                    Toast.makeText(this@ThirdPartyAuthActivity, r.message, Toast.LENGTH_LONG).show()
                }
            }
            // This runs after whichever toast was shown, so the activity closes once on every
            // outcome of the request.
            finish()
        } }
            .setNegativeButton("取消") { _, _ -> setResult(Activity.RESULT_CANCELED); finish() }
            .setOnCancelListener { setResult(Activity.RESULT_CANCELED); finish() }
            .show()
    }
}

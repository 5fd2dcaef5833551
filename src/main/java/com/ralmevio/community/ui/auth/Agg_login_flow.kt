/*
 * Drives an aggregated third-party login from a Compose screen. rememberAggLoginState keeps
 * remembered captcha and registration-form state and returns it as an AggLoginState snapshot, plus
 * callbacks that write to that state. Picking a provider fetches a captcha, and confirming it
 * posts the answer to aggPass; a pass token then opens the browser at the start URL. The browser
 * round trip reports back through AggResultBus, which a LaunchedEffect watches to show either the
 * registration form or a result snackbar. Registering stores the returned token, caches the
 * profile and records the account in a local list capped at ten.
 */
package com.ralmevio.community.ui.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.AggPassIn
import com.ralmevio.community.data.AggRegisterIn
import com.ralmevio.community.data.AggResultBus
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.TokenStore
import com.ralmevio.community.data.UserOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 聚合登录流程控制器。
 *
 * 流程：
 *   选择登录方式 → 拉图片验证码 → 用户填答案 → /agg/pass 得 pt →
 *   外跳 /agg/start?type=&pt= →
 *   回调结果经 AggResultBus 传入：登录成功直接完成；需要注册则弹头像+昵称表单 → /agg/register → 登录成功；
 *   出错时 SnackBar 提示。
 *
 * 这里用 LaunchedEffect 捕捉 AggResultBus 的变化。
 */
data class AggLoginState(
    val showCaptcha: Boolean,
    val captchaQuestion: String,
    val captchaImage: String,
    val captchaInput: String,
    val captchaLoading: Boolean,
    val onCaptchaInput: (String) -> Unit,
    val onRefreshCaptcha: () -> Unit,
    val onConfirmCaptcha: () -> Unit,
    val onDismissCaptcha: () -> Unit,
    val onPickProvider: (String) -> Unit,

    val showProfile: Boolean,
    val profileType: String,
    val profileNickname: String,
    val profileAvatarUrl: String,
    val profileLoading: Boolean,
    val profileError: String,
    val onSubmitProfile: (username: String, password: String, nickname: String, avatar: String) -> Unit,
    val onDismissProfile: () -> Unit,
)

/**
 * Prefix for the browser start URL built in confirmCaptcha; the API calls themselves go through
 * Repo.api, not this value.
 */
private val AGG_API_BASE = System.getProperty("ralmevio.aggBaseUrl", "https://api.aggregator.example")

@Composable
fun rememberAggLoginState(
    snackbar: SnackbarHostState,
    scope: CoroutineScope,
    onLoggedIn: () -> Unit,
): AggLoginState {
    // Captured here because openBrowser needs a Context and runs later, inside a launched
    // coroutine.
    val ctx = LocalContext.current

    // ---- 验证码状态 ----
    var showCaptcha by remember { mutableStateOf(false) }
    var captchaQuestion by remember { mutableStateOf("") }
    var captchaImage by remember { mutableStateOf("") }
    // Opaque token returned with the captcha; it is sent back with the typed answer in AggPassIn.
    var captchaToken by remember { mutableStateOf("") }
    var captchaInput by remember { mutableStateOf("") }
    var captchaLoading by remember { mutableStateOf(false) }
    // Provider type chosen in onPickProvider; refresh and retry reuse it, and it goes into the
    // start URL's type parameter.
    var captchaType by remember { mutableStateOf("") }   // 当前要去哪条路

    // ---- 注册 profile 状态 ----
    var showProfile by remember { mutableStateOf(false) }
    var profileType by remember { mutableStateOf("") }
    var profileNick by remember { mutableStateOf("") }
    var profileAvatar by remember { mutableStateOf("") }
    // Ticket delivered by AggResultBus's pending profile; it is the only link between the browser
    // callback and the aggRegister request.
    var profileTicket by remember { mutableStateOf("") }
    var profileLoading by remember { mutableStateOf(false) }
    var profileError by remember { mutableStateOf("") }

    // 监听 AggResultBus
    LaunchedEffect(AggResultBus.pendingProfile.value, AggResultBus.loginOk.value, AggResultBus.loginErr.value) {
        // A pending profile takes priority over login results: the form is opened, the bus entry
        // is cleared and the effect returns without looking at loginOk or loginErr.
        val pp = AggResultBus.pendingProfile.value
        if (pp != null) {
            profileType = pp.type
            profileNick = pp.nickname
            profileAvatar = pp.avatar
            profileTicket = pp.ticket
            profileError = ""
            showProfile = true
            AggResultBus.clearPending()
            return@LaunchedEffect
        }
        // The bus is cleared before the snackbar, so the same success or error is not handled a
        // second time when the effect runs again.
        if (AggResultBus.loginOk.value) {
            AggResultBus.clearLogin()
            snackbar.showSnackbar("登录成功")
            onLoggedIn()
        } else if (AggResultBus.loginErr.value.isNotBlank()) {
            val msg = AggResultBus.loginErr.value
            AggResultBus.clearLogin()
            snackbar.showSnackbar(msg)
        }
    }

    // 打开验证码弹窗并拉取题目
    fun startCaptcha(type: String) {
        captchaType = type
        captchaInput = ""
        captchaToken = ""
        captchaImage = ""
        captchaLoading = true
        showCaptcha = true
        scope.launch {
            when (val r = safeCall { Repo.api.getCaptcha() }) {
                is ApiResult.Ok -> {
                    captchaQuestion = r.data.question
                    captchaImage = r.data.imageUrl
                    captchaToken = r.data.token
                }
                is ApiResult.Err -> {
                    showCaptcha = false
                    snackbar.showSnackbar(r.message)
                }
            }
            captchaLoading = false
        }
    }

    fun confirmCaptcha(): Unit {
        // Ignores an empty answer and repeated taps while a request is in flight.
        if (captchaInput.isBlank() || captchaLoading) return
        captchaLoading = true
        scope.launch {
            when (val r = safeCall { Repo.api.aggPass(AggPassIn(captchaToken, captchaInput.trim())) }) {
                is ApiResult.Ok -> {
                    captchaLoading = false
                    // Success needs both code 0 and a non-blank pt; anything else counts as a
                    // failed answer.
                    if (r.data.code == 0 && r.data.pt.isNotBlank()) {
                        showCaptcha = false
                        val url = "$AGG_API_BASE/api/agg/start?type=$captchaType&pt=${r.data.pt}"
                        openBrowser(ctx, url)
                    } else {
                        snackbar.showSnackbar(r.data.msg.ifBlank { "验证失败，请重试" })
                        // After a wrong answer a fresh captcha is loaded and the input is cleared,
                        // instead of letting the user resubmit against the same token.
                        startCaptcha(captchaType)
                    }
                }
                is ApiResult.Err -> {
                    captchaLoading = false
                    snackbar.showSnackbar(r.message)
                }
            }
        }
    }

    fun submitProfile(username: String, password: String, nickname: String, avatar: String) {
        // Drops repeated submits while a registration is running; profileError is cleared so only
        // the latest failure shows.
        if (profileLoading) return
        profileLoading = true
        profileError = ""
        scope.launch {
            when (val r = safeCall {
                Repo.api.aggRegister(AggRegisterIn(profileTicket, username, password, nickname, avatar))
            }) {
                is ApiResult.Ok -> {
                    profileLoading = false
                    if (r.data.code == 0 && r.data.token.isNotBlank()) {
                        // The token is stored before the profile request is made; a failed profile
                        // fetch only skips caching the user and the account list, and login still
                        // completes.
                        com.ralmevio.community.RalmevioApp.store.token = r.data.token
                        safeCall { Repo.api.profile() }.let {
                            if (it is ApiResult.Ok) {
                                com.ralmevio.community.RalmevioApp.store.currentUserJson = com.google.gson.Gson().toJson(it.data)
                                saveAccountToList(com.ralmevio.community.RalmevioApp.store, it.data, r.data.token)
                            }
                        }
                        showProfile = false
                        // Clears the bus entry so the LaunchedEffect does not reopen the form
                        // after a successful registration.
                        AggResultBus.clearPending()
                        snackbar.showSnackbar("注册成功，欢迎加入小德社区")
                        onLoggedIn()
                    } else {
                        profileError = r.data.msg.ifBlank { "注册失败，请重试" }
                    }
                }
                is ApiResult.Err -> {
                    profileLoading = false
                    profileError = r.message
                }
            }
        }
    }

    // Plain values are copied out on each recomposition, while the callbacks write the remembered
    // state, which triggers the next snapshot.
    return AggLoginState(
        showCaptcha = showCaptcha,
        captchaQuestion = captchaQuestion,
        captchaImage = captchaImage,
        captchaInput = captchaInput,
        captchaLoading = captchaLoading,
        onCaptchaInput = { captchaInput = it },
        onRefreshCaptcha = { startCaptcha(captchaType) },
        onConfirmCaptcha = ::confirmCaptcha,
        onDismissCaptcha = { showCaptcha = false },
        onPickProvider = { t -> startCaptcha(t) },
        showProfile = showProfile,
        profileType = profileType,
        profileNickname = profileNick,
        profileAvatarUrl = profileAvatar,
        profileLoading = profileLoading,
        profileError = profileError,
        onSubmitProfile = ::submitProfile,
        onDismissProfile = { showProfile = false },
    )
}

private fun openBrowser(ctx: Context, url: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // NEW_TASK lets the intent start from a Context that may not be an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    } catch (_: Throwable) {
        Toast.makeText(ctx, "无法打开浏览器", Toast.LENGTH_SHORT).show()
    }
}

// 把账号存到本地账号列表（最新的放最前，最多保留 10 个）。
internal fun saveAccountToList(store: TokenStore, user: UserOut, token: String) {
    try {
        val gson = Gson()
        val type = object : TypeToken<List<Map<String, String>>>() {}.type
        // A null, blank or unparsable stored value becomes an empty list, so a corrupt entry is
        // replaced rather than blocking the save.
        val list: MutableList<Map<String, String>> =
            store.accountListJson?.takeIf { it.isNotBlank() }
                ?.let { runCatching { gson.fromJson<MutableList<Map<String, String>>>(it, type) }.getOrNull() }
                ?: mutableListOf()
        // Ids are compared as strings; re-saving a known user moves that entry to the front with
        // the new token. Example: ten entries with this user at index 4 become nine, then ten
        // again after the insert.
        list.removeAll { it["id"] == user.id.toString() }
        list.add(0, mapOf(
            "id" to user.id.toString(),
            "username" to user.username,
            "nickname" to user.nickname,
            "avatar" to user.avatar,
            "token" to token,
        ))
        // take(10) drops entries from the end. A new user added to ten entries gives eleven, and
        // the oldest is dropped. Any exception leaves the stored list unchanged.
        store.accountListJson = gson.toJson(list.take(10))
    } catch (_: Throwable) {}
}

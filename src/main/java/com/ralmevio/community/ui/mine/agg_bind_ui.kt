/*
 * Shows the QQ and GitHub account-binding section and runs the bind and unbind flows. On first
 * composition it loads the current bind state. Binding first fetches a captcha, then sends the
 * answer to get a bind URL, which opens in an external browser. The result arrives later through
 * AggResultBus and triggers a reload. Unbinding asks for the login password in a dialog and
 * reloads on success. All flow state is remembered MutableState local to AggBindGroup, and every
 * request runs on the caller's scope.
 */
package com.ralmevio.community.ui.mine

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.R
import com.ralmevio.community.data.AggBindIn
import com.ralmevio.community.data.AggBindInfo
import com.ralmevio.community.data.AggBindsMap
import com.ralmevio.community.data.AggResultBus
import com.ralmevio.community.data.AggUnbindIn
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.auth.CaptchaDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Status and error messages go to snackbarHost, and requests started from click handlers are
 * launched on scope.
 */
@Composable
fun AggBindGroup(
    snackbarHost: SnackbarHostState,
    scope: CoroutineScope,
    nav: NavController? = null
) {
    val context = LocalContext.current
    // Starts as an empty AggBindsMap() and is replaced only by a successful load, so a failed
    // reload keeps the last known state.
    val binds = remember { mutableStateOf(AggBindsMap()) }
    val loading = remember { mutableStateOf(false) }

    // capType records which provider the captcha is for, so a captcha refresh and the later bind
    // request use the same provider.
    val capShow = remember { mutableStateOf(false) }
    val capQ = remember { mutableStateOf("") }
    val capImg = remember { mutableStateOf("") }
    val capToken = remember { mutableStateOf("") }
    val capInput = remember { mutableStateOf("") }
    val capLoading = remember { mutableStateOf(false) }
    val capType = remember { mutableStateOf("") }
    // A blank value means no unbind dialog. "qq" or "github" opens the dialog and is the provider
    // sent to aggUnbind.
    val unbindType = remember { mutableStateOf("") }

    // The rows show a spinner while loading is true. On Err, showSnackbar suspends until the
    // snackbar is gone, so the spinner stays until then.
    suspend fun refresh() {
        loading.value = true
        when (val r = safeCall { Repo.api.aggBinds() }) {
            is ApiResult.Ok -> binds.value = r.data.binds
            is ApiResult.Err -> snackbarHost.showSnackbar(r.message)
        }
        loading.value = false
    }

    // Clears the old question, image, token and answer first, so nothing stale is shown or
    // submitted with a new token. The dialog opens right away in its loading state. The dialog's
    // refresh action also calls this.
    fun startCaptcha(type: String) {
        capType.value = type
        capInput.value = ""
        capToken.value = ""
        capImg.value = ""
        capQ.value = ""
        capLoading.value = true
        capShow.value = true

        scope.launch {
            when (val r = safeCall { Repo.api.getCaptcha() }) {
                is ApiResult.Ok -> {
                    capQ.value = r.data.question
                    capImg.value = r.data.imageUrl
                    capToken.value = r.data.token
                }
                is ApiResult.Err -> {
                    // The dialog closes before the snackbar because showSnackbar suspends until
                    // dismissed.
                    capShow.value = false
                    snackbarHost.showSnackbar(r.message)
                }
            }
            capLoading.value = false
        }
    }

    // Blocks empty answers and double submits while a captcha load or another submit is running.
    fun confirmCaptcha() {
        if (capInput.value.isBlank() || capLoading.value) return
        capLoading.value = true

        scope.launch {
            val r = safeCall {
                Repo.api.aggBind(AggBindIn(capType.value, capToken.value, capInput.value))
            }
            // On Err the dialog stays open with the typed answer kept, so the user can retry or
            // refresh the captcha.
            capLoading.value = false
            when (r) {
                is ApiResult.Ok -> {
                    // A reply counts as success only with code 0 and a non-blank bindUrl. For
                    // example, code 0 with an empty URL still shows the failure message, using the
                    // fallback text when msg is blank.
                    if (r.data.code != 0 || r.data.bindUrl.isBlank()) {
                        snackbarHost.showSnackbar(r.data.msg.ifBlank { "绑定失败，请重试" })
                        capShow.value = false
                    } else {
                        capShow.value = false
                        try {
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context
                            // is not an Activity. The catch covers the case where nothing can
                            // handle the URL.
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(r.data.bindUrl))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        } catch (_: Throwable) {
                            snackbarHost.showSnackbar("无法打开浏览器")
                        }
                    }
                }
                is ApiResult.Err -> snackbarHost.showSnackbar(r.message)
            }
        }
    }

    // The Unit key means the first load runs once each time the group enters composition.
    LaunchedEffect(Unit) { refresh() }

    // Bind result reported via AggResultBus
    LaunchedEffect(AggResultBus.bindOk.value, AggResultBus.bindErr.value) {
        // The effect reruns whenever either bus value changes. Success is checked before error.
        // clearBind comes last: it changes the keys, which cancels this effect.
        if (AggResultBus.bindOk.value) {
            snackbarHost.showSnackbar("绑定成功")
            refresh()
            AggResultBus.clearBind()
        } else if (AggResultBus.bindErr.value.isNotBlank()) {
            snackbarHost.showSnackbar(AggResultBus.bindErr.value)
            AggResultBus.clearBind()
        }
    }

    SecGroupTitle("第三方账号")
    SecCard {
        // Each row only reports clicks. Bind starts the captcha flow for its provider key, and
        // unbind opens the password dialog by setting unbindType.
        AggBindRow(
            R.drawable.ic_login_qq,
            "QQ",
            binds.value.qq,
            loading = loading.value,
            onBind = { startCaptcha("qq") },
            onUnbind = { unbindType.value = "qq" }
        )
        SecDivider()
        AggBindRow(
            R.drawable.ic_login_github,
            "GitHub",
            binds.value.github,
            loading = loading.value,
            onBind = { startCaptcha("github") },
            onUnbind = { unbindType.value = "github" }
        )
    }

    // Dismissing only hides the dialog. Its fields stay until the next startCaptcha clears them.
    if (capShow.value) {
        CaptchaDialog(
            q = capQ.value,
            imageUrl = capImg.value,
            value = capInput.value,
            onChange = { capInput.value = it },
            loading = capLoading.value,
            onConfirm = { confirmCaptcha() },
            onRefresh = { startCaptcha(capType.value) },
            onDismiss = { capShow.value = false }
        )
    }

    if (unbindType.value.isNotBlank()) {
        // Any value other than "qq" is labelled GitHub.
        val pname = if (unbindType.value == "qq") "QQ" else "GitHub"
        // Dismissing clears unbindType, which removes the dialog and its remembered fields, so
        // reopening starts with an empty password.
        SecDialog("解除 $pname 绑定", { unbindType.value = "" }) {
            val pwd = remember { mutableStateOf("") }
            val showPwd = remember { mutableStateOf(false) }
            val busy = remember { mutableStateOf(false) }
            val err = remember { mutableStateOf("") }

            Text(
                "解绑后将无法用 $pname 登录，需要输入登录密码确认。",
                fontSize = 11.sp,
                color = Color(0xFF9CA3AF)
            )
            Spacer(Modifier.height(10.dp))
            SecField(
                "登录密码",
                pwd.value,
                { pwd.value = it; err.value = "" },
                showPwd.value,
                true,
                { showPwd.value = !showPwd.value }
            )
            if (err.value.isNotBlank()) {
                SecError(err.value)
            }
            // The second argument is true only when a password has been typed.
            SecActions(
                busy.value,
                pwd.value.isNotBlank(),
                { unbindType.value = "" },
                {
                    scope.launch {
                        busy.value = true
                        err.value = ""
                        // unbindType is read when the request starts. On Ok it is cleared first,
                        // closing the dialog, and refresh runs only after the success snackbar
                        // ends. On Err the message shows inline and the password is kept.
                        when (val r = safeCall { Repo.api.aggUnbind(AggUnbindIn(unbindType.value, pwd.value)) }) {
                            is ApiResult.Ok -> {
                                unbindType.value = ""
                                snackbarHost.showSnackbar("已解除 $pname 绑定")
                                refresh()
                            }
                            is ApiResult.Err -> err.value = r.message
                        }
                        // After a success the dialog is already gone, so this only matters on the
                        // Err path.
                        busy.value = false
                    }
                }
            )
        }
    }
}

/**
 * A stateless row. loading takes priority, so during a reload neither button is shown even if the
 * previous info says bound.
 */
@Composable
private fun AggBindRow(
    iconRes: Int,
    title: String,
    info: AggBindInfo,
    loading: Boolean,
    onBind: () -> Unit,
    onUnbind: () -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(30.dp)
                .clip(RoundedCornerShape(9.dp))
                .background(Color(0xFFF3F4F7)),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = title,
                modifier = Modifier.size(19.dp)
            )
        }
        Spacer(Modifier.width(13.dp))
        // weight(1f) gives the text column the remaining width, which pushes the trailing control
        // to the right edge.
        Column(Modifier.weight(1f)) {
            Text(
                title,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Color(0xFF1B1F23)
            )
            Spacer(Modifier.height(2.dp))
            Text(
                when {
                    loading -> "加载中…"
                    // Loading text is chosen before bind state. A bound account with nickname
                    // "abc" shows "已绑定：abc", and a blank nickname shows just "已绑定". The colour
                    // still follows info.bound during loading.
                    info.bound -> "已绑定${if (info.nickname.isNotBlank()) "：${info.nickname}" else ""}"
                    else -> "未绑定"
                },
                fontSize = 11.sp,
                color = if (info.bound) Color(0xFF47B881) else Color(0xFF9CA3AF),
                maxLines = 1
            )
        }

        // Uses the same precedence as the status text: spinner, then unbind for a bound account,
        // then bind.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(15.dp),
                strokeWidth = 1.6.dp,
                color = Color(0xFFB6BEC7)
            )
        } else if (info.bound) {
            TextButton(
                onClick = onUnbind,
                contentPadding = PaddingValues(horizontal = 10.dp)
            ) {
                Text("解绑", fontSize = 12.sp, color = SecTextMuted)
            }
        } else {
            TextButton(
                onClick = onBind,
                contentPadding = PaddingValues(horizontal = 10.dp)
            ) {
                Text("绑定", fontSize = 12.sp, color = SecPinkPrimary, fontWeight = FontWeight.Bold)
            }
        }
    }
}

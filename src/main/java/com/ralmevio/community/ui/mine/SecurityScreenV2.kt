package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import com.google.gson.Gson
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.ChangeEmailIn
import com.ralmevio.community.data.OkMsg
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.SendCodeIn
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.auth.CaptchaDialog
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/* ============================= 安全设置 V2：账号 / 邮箱（算术验证码）/ 第三方绑定 ============================= */

/** 安全设置：修改密码、修改用户名、补填或换绑邮箱（先做算术验证再发码），以及 QQ / GitHub 绑定。 */
@Composable
fun SecurityScreenV2(nav: NavController) {
    val api = Repo.api
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // 0=none 1=pwd 2=username 3=email
    val dlg = remember { mutableIntStateOf(0) }
    val curUsername = remember { mutableStateOf("") }
    val curEmail = remember { mutableStateOf("") }

    LaunchedEffect(Unit) {
        val r = safeCall { api.me() }
        if (r is ApiResult.Ok) {
            curUsername.value = r.data.username
            curEmail.value = r.data.email
            RalmevioApp.store.currentUserJson = Gson().toJson(r.data)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("账号与安全") },
                navigationIcon = { IconButton(onClick = NavBackAction(nav)) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = Color.White) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(Color(0xFFF5F6FA)).verticalScroll(rememberScrollState())) {
            SecGroupTitle("账号")
            SecCard {
                SecurityCardAccountSection(dlg, curUsername)
                SecDivider()
                SecurityCardEmailSection(curEmail, dlg)
            }
            AggBindGroup(snackbar, scope, nav)
            Spacer(Modifier.height(24.dp))
        }
    }

    when (dlg.intValue) {
        1 -> PasswordDialog(scope, snackbar, api, dlg)
        2 -> UsernameDialog(scope, snackbar, api, dlg, curUsername)
        3 -> EmailDialog(scope, snackbar, api, dlg, curEmail)
    }
}

@Composable
private fun PasswordDialog(scope: kotlinx.coroutines.CoroutineScope, snackbar: SnackbarHostState, api: ApiService, dlg: MutableIntState) {
    val oldP = remember { mutableStateOf("") }
    val newP = remember { mutableStateOf("") }
    val newP2 = remember { mutableStateOf("") }
    val showOld = remember { mutableStateOf(false) }
    val showNew = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    SecDialog("修改密码", DismissDialog(dlg)) {
        SecField("原密码", oldP.value, OldPasswordChangeHandler(oldP, err), showOld.value, true, ToggleShowOldAction(showOld))
        SecField("新密码（至少 6 位）", newP.value, NewPasswordChangeHandler(newP, err), showNew.value, true, ToggleNewVisibility(showNew))
        SecField("确认新密码", newP2.value, SetNewPassword2AndClearError(newP2, err), showNew.value, true, ToggleNewVisibilityConfirm(showNew))
        if (err.value.isNotBlank()) SecError(err.value)
        SecActions(
            loading.value,
            oldP.value.isNotBlank() && newP.value.length >= 6 && newP2.value.isNotBlank(),
            DismissDialog(dlg),
            SubmitPasswordClick(scope, newP, newP2, err, oldP, loading, snackbar, api, dlg),
        )
    }
}

@Composable
private fun UsernameDialog(scope: kotlinx.coroutines.CoroutineScope, snackbar: SnackbarHostState, api: ApiService, dlg: MutableIntState, curUsername: MutableState<String>) {
    val newU = remember { mutableStateOf("") }
    val pwd = remember { mutableStateOf("") }
    val showPwd = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    SecDialog("修改用户名", ResetDialog(dlg)) {
        SecField("新用户名", newU.value, SetNewUsernameAndClearError(newU, err), true, false) {}
        SecField("登录密码", pwd.value, SetPasswordAndClearError(pwd, err), showPwd.value, true, TogglePasswordVisibility(showPwd))
        if (err.value.isNotBlank()) SecError(err.value)
        SecActions(loading.value, newU.value.isNotBlank() && pwd.value.isNotBlank(), ResetDialog(dlg)) {
            ChangeUsernameAction(scope, loading, snackbar, api, newU, pwd, curUsername, dlg, err)()
        }
    }
}

@Composable
private fun EmailDialog(scope: kotlinx.coroutines.CoroutineScope, snackbar: SnackbarHostState, api: ApiService, dlg: MutableIntState, curEmail: MutableState<String>) {
    val newE = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val err = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val cd = remember { mutableIntStateOf(0) }
    // 发码前的算术验证题
    val bCaptchaShow = remember { mutableStateOf(false) }
    val bCaptchaQ = remember { mutableStateOf("") }
    val bCaptchaToken = remember { mutableStateOf("") }
    val bCaptchaInput = remember { mutableStateOf("") }
    val bCaptchaLoading = remember { mutableStateOf(false) }
    LaunchedEffect(cd.intValue) { if (cd.intValue > 0) { delay(1000); cd.intValue -= 1 } }

    SecDialog(if (curEmail.value.isBlank()) "补填邮箱" else "换绑邮箱", DismissDialog(dlg)) {
        SecField("新邮箱", newE.value, NewEmailChangeHandler(newE, err), true, false) {}
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { SecField("验证码", code.value, CaptchaInputHandler(code, err), true, false) {} }
            Spacer(Modifier.width(8.dp))
            Button(
                onClick = CaptchaRequestAction(scope, bCaptchaInput, bCaptchaToken, bCaptchaQ, bCaptchaLoading, bCaptchaShow, err),
                enabled = cd.intValue == 0 && newE.value.contains("@"),
                colors = ButtonDefaults.buttonColors(containerColor = SecPinkPrimary),
                content = { CaptchaButtonLabel(cd)(this) },
            )
        }
        if (err.value.isNotBlank()) SecError(err.value)
        SecActions(loading.value, newE.value.isNotBlank() && code.value.isNotBlank(), DismissDialog(dlg),
            ConfirmEmailAction(scope, newE, err, code, loading, snackbar, api, curEmail, dlg))
    }

    if (bCaptchaShow.value) {
        CaptchaDialog(
            q = bCaptchaQ.value,
            imageUrl = "",
            value = bCaptchaInput.value,
            onChange = { bCaptchaInput.value = it },
            loading = bCaptchaLoading.value,
            onConfirm = {
                val ans = bCaptchaInput.value.trim().toIntOrNull()
                scope.launch {
                    if (ans == null) showMissingAnswerMessage(snackbar)
                    else sendCaptcha(snackbar, bCaptchaLoading, api, ans, newE, bCaptchaToken, bCaptchaShow, cd, bCaptchaQ, bCaptchaInput)
                }
            },
            onRefresh = { scope.launch { bCaptchaLoading.value = true; requestCaptcha(snackbar, bCaptchaQ, bCaptchaToken, bCaptchaLoading) } },
            onDismiss = { bCaptchaShow.value = false },
        )
    }
}

/** 发换绑验证码：带上算术题的 token 与答案 */
internal suspend fun captchaRequest(api: ApiService, ans: Int?, newE: MutableState<String>, bCaptchaToken: MutableState<String>): OkMsg =
    sendBindCode(api, ans ?: 0, newE.value, bCaptchaToken.value)

/** 不经验证题直接重发验证码，成功后开始 60 秒倒计时 */
internal suspend fun resendCode(snackbar: SnackbarHostState, api: ApiService, newE: MutableState<String>, cd: MutableIntState) {
    when (val r = safeCall { api.sendCode(SendCodeIn(newE.value.trim(), "bind")) }) {
        is ApiResult.Ok -> { cd.intValue = 60; snackbar.showSnackbar("验证码已发送") }
        is ApiResult.Err -> snackbar.showSnackbar(r.message)
    }
}

/** 用邮箱收到的验证码确认换绑 */
internal suspend fun verifyEmailCode(api: ApiService, email: String, code: String): OkMsg =
    api.changeEmail(ChangeEmailIn(email.trim(), code.trim()))

/** 弹窗状态写入 */
internal fun setDialogState(dlg: MutableIntState, v: Int) { dlg.intValue = v }

/** 修改密码弹窗的状态读写 */
object PasswordDialogState {
    fun getOldPassword(s: MutableState<String>) = s.value
    fun getNewPassword(s: MutableState<String>) = s.value
    fun getNewPassword2(s: MutableState<String>) = s.value
    fun setNewPassword2(s: MutableState<String>, v: String) { s.value = v }
    fun setError(s: MutableState<String>, v: String) { s.value = v }
    fun setLoading(s: MutableState<Boolean>, v: Boolean) { s.value = v }
    fun getShowNew(s: MutableState<Boolean>) = s.value
    fun setShowNew(s: MutableState<Boolean>, v: Boolean) { s.value = v }
}

/** 修改用户名弹窗的状态读写 */
object UsernameDialogState {
    fun getNewUsername(s: MutableState<String>) = s.value
    fun setNewUsername(s: MutableState<String>, v: String) { s.value = v }
    fun getPassword(s: MutableState<String>) = s.value
    fun setPassword(s: MutableState<String>, v: String) { s.value = v }
    fun setError(s: MutableState<String>, v: String) { s.value = v }
    fun getShowPwd(s: MutableState<Boolean>) = s.value
    fun setShowPwd(s: MutableState<Boolean>, v: Boolean) { s.value = v }
}

/* ---------------- 安全页 UI 组件 ---------------- */

internal val SecTextMuted = Color(0xFF9CA3AF)
internal val SecPinkPrimary = Color(0xFFFF5C8A)

/** "abcdef@x.com" → "ab***@x.com" */
internal fun maskEmail(email: String): String {
    val at = email.indexOf('@')
    return if (at <= 0) email else email.take(minOf(2, at)) + "***" + email.substring(at)
}

@Composable
internal fun SecGroupTitle(t: String) {
    Text(t, fontSize = 12.sp, color = SecTextMuted, modifier = Modifier.padding(start = 18.dp, top = 16.dp, bottom = 6.dp))
}

@Composable
internal fun SecCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) { Column(content = content) }
}

@Composable
internal fun SecDivider() { HorizontalDivider(Modifier.padding(start = 57.dp), color = Color(0xFFF0F2F6)) }

@Composable
internal fun SecItem(icon: ImageVector, bg: Color, tint: Color, title: String, sub: String, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(30.dp).background(bg, RoundedCornerShape(9.dp)), contentAlignment = Alignment.Center) {
            Icon(icon, null, tint = tint, modifier = Modifier.size(18.dp))
        }
        Spacer(Modifier.width(13.dp))
        Column(Modifier.weight(1f)) {
            Text(title, fontSize = 14.sp, fontWeight = FontWeight.Medium, color = Color(0xFF1B1F23))
            Text(sub, fontSize = 11.sp, color = SecTextMuted, maxLines = 1)
        }
        Icon(Icons.Filled.ChevronRight, null, tint = Color(0xFFC5CCDA), modifier = Modifier.size(18.dp))
    }
}

@Composable
internal fun SecDialog(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(title, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                content()
            }
        }
    }
}

@Composable
internal fun SecField(label: String, value: String, onChange: (String) -> Unit, visible: Boolean, isPwd: Boolean, onToggle: () -> Unit) {
    OutlinedTextField(
        value = value, onValueChange = onChange, label = { Text(label) }, singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        visualTransformation = if (isPwd && !visible) PasswordVisualTransformation() else VisualTransformation.None,
        trailingIcon = if (isPwd) { { IconButton(onClick = onToggle) { SecFieldIconLambda(visible)() } } } else null,
    )
}

@Composable
internal fun SecError(msg: String) { Text(msg, fontSize = 12.sp, color = Color(0xFFE5484D)) }

@Composable
internal fun SecActions(busy: Boolean, enabled: Boolean, onCancel: () -> Unit, onConfirm: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onCancel) { Text("取消", color = SecTextMuted) }
        Spacer(Modifier.width(6.dp))
        Button(onClick = onConfirm, enabled = enabled && !busy, colors = ButtonDefaults.buttonColors(containerColor = SecPinkPrimary)) {
            if (busy) CircularProgressIndicator(Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp) else Text("确定")
        }
    }
}

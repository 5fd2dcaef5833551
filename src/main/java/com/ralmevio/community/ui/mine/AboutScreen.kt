/*
 * Shows an about page that fetches version data from the server and compares it with a version
 * written into the page's own code. It also provides a blocking dialog that sends the user to a
 * download link. AboutScreen requests the data once when it enters composition and again on each
 * button press, and stores the result in remembered state that the card reads on recomposition.
 * The card's status text and its download-button label both come from isNewer, which compares
 * dotted version strings by number. ForceUpdateDialog gets its VersionInfo from the caller and has
 * no close path of its own.
 */
package com.ralmevio.community.ui.mine

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.VersionInfo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.launch

/**
 * The page keeps two pieces of state: the last VersionInfo received and a flag that is true while
 * a request is running. The startup check and the button repeat the same request steps, so a
 * change to one should be copied to the other.
 */
@Composable
fun AboutScreen(nav: NavController) {
    val api = Repo.api
    // This scope is tied to the composition and is used by the button, because onClick is not a
    // suspend context; its jobs are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val state = remember { SnackbarHostState() }
    val context = LocalContext.current

    // This stays null until the first successful response; a failed request keeps the previous
    // value, so the card goes on showing the older data after an error.
    val info = remember { mutableStateOf<VersionInfo?>(null) }
    // This flag drives the button's enabled state and label, so a second request cannot start
    // while one is pending.
    val checking = remember { mutableStateOf(false) }

    // 进入页面即自动检查
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs once per entry into composition and not on
        // recomposition; setting the flag first disables the button during the startup request.
        checking.value = true
        // safeCall turns the call into an ApiResult; a result that is neither Ok nor Err changes
        // nothing.
        val r = safeCall { api.appVersion() }
        if (r is ApiResult.Ok) info.value = r.data
        else if (r is ApiResult.Err) state.showSnackbar(r.message)
        // The flag is cleared after either branch, but showSnackbar suspends until the snackbar is
        // dismissed or times out, so on an error the button stays disabled until then.
        checking.value = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("关于小德社区") },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = BrandBlue,
                    titleContentColor = Color.White
                )
            )
        },
        snackbarHost = { SnackbarHost(state) }
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .background(Color(0xFFF5F6FA))
                .verticalScroll(rememberScrollState())
                .padding(14.dp)
        ) {
            Text("小德社区", color = BrandBlue, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.height(4.dp))
            // The shown version and the "9.3.2" passed to isNewer below are separate literals and
            // must be kept equal.
            Text("当前版本 v9.3.2", color = Color(0xFF9AA3B5), fontSize = 13.sp)
            Spacer(Modifier.height(16.dp))

            // "-" is used while no data has arrived; it has no numeric parts, so isNewer treats it
            // as 0 against 9.3.2 and returns false, and the card reads as up to date before the
            // first response.
            val latest = info.value?.latestVersion ?: "-"
            val hasNew = isNewer(latest, "9.3.2")

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    // 状态文字
                    Text(
                        text = if (hasNew) "发现新版本 v$latest" else "已是最新版本",
                        color = Color(if (hasNew) 0xFFF44336 else 0xFF4CAF50),
                        fontSize = 15.sp, fontWeight = FontWeight.Bold
                    )

                    // The changelog section appears only when the text has non-whitespace content.
                    val changelog = info.value?.changelog
                    if (!changelog.isNullOrBlank()) {
                        Spacer(Modifier.height(10.dp))
                        Text("更新内容", fontSize = 13.sp, fontWeight = FontWeight.Medium)
                        Spacer(Modifier.height(6.dp))
                        Text(changelog, color = Color(0xFF666F88), fontSize = 13.sp, lineHeight = 20.sp)
                    }

                    Spacer(Modifier.height(14.dp))

                    // 操作按钮
                    Row {
                        Button(
                            onClick = {
                                scope.launch {
                                    // These are the same steps as the startup effect, launched in
                                    // the scope so that the snackbar's suspension does not hold up
                                    // the click handler.
                                    checking.value = true
                                    val r = safeCall { api.appVersion() }
                                    if (r is ApiResult.Ok) info.value = r.data
                                    else if (r is ApiResult.Err) state.showSnackbar(r.message)
                                    checking.value = false
                                }
                            },
                            enabled = !checking.value,
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7A86A1))
                        ) {
                            Text(if (checking.value) "检查中..." else "检查更新")
                        }
                        Spacer(Modifier.width(10.dp))
                        // The download button appears whenever a URL is present, even with no
                        // newer version; in that case hasNew switches its label to the
                        // download-page text.
                        val url = info.value?.downloadUrl
                        if (!url.isNullOrBlank()) {
                            Button(
                                onClick = {
                                    try {
                                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when
                                        // the context is not an Activity.
                                        context.startActivity(
                                            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        )
                                    } catch (_: Exception) {}
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = BrandBlue)
                            ) { Text(if (hasNew) "立即更新" else "下载页") }
                        }
                    }
                }
            }

            Spacer(Modifier.height(30.dp))
        }
    }
}

/** 版本号比较：true 表示 a 比 b 新 */
fun isNewer(a: String, b: String): Boolean {
    // Each part is parsed as an integer and parts that are not plain numbers are dropped, so
    // "9.3.10" becomes [9, 3, 10] and is compared by value rather than as text.
    val aa = a.split(".").mapNotNull { it.toIntOrNull() }
    val bb = b.split(".").mapNotNull { it.toIntOrNull() }
    // The shorter list is read as zeros past its end, so "9.3" and "9.3.0" compare equal and give
    // false.
    val n = maxOf(aa.size, bb.size)
    for (i in 0 until n) {
        val x = aa.getOrElse(i) { 0 }
        val y = bb.getOrElse(i) { 0 }
        // The first position that differs decides: for "9.4.0" against "9.3.9", position 1 gives 4
        // > 3 and returns true without looking further.
        if (x != y) return x > y
    }
    // Equal versions reach this line, so a version is never newer than itself.
    return false
}

/**
 * The dialog cannot be closed by the back button or by tapping outside, and onDismissRequest does
 * nothing. Pressing the button opens the link but leaves the dialog up, so the caller decides when
 * to stop showing it. currentVersion is only displayed and is never compared.
 */
@Composable
fun ForceUpdateDialog(info: VersionInfo?, currentVersion: String) {
    val context = LocalContext.current
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.padding(22.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Filled.ArrowBack, contentDescription = null, modifier = Modifier.size(0.dp), tint = Color(0xFFF44336))
                Text("需要更新", color = Color(0xFFF44336), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(10.dp))
                val latest = info?.latestVersion ?: ""
                Text(
                    text = "当前版本 v${currentVersion} 已停止服务，请更新到 v${latest} 后继续使用。",
                    color = Color(0xFF444C63), fontSize = 14.sp
                )
                val changelog = info?.changelog
                if (!changelog.isNullOrBlank()) {
                    Spacer(Modifier.height(10.dp))
                    Text("更新内容", fontSize = 13.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(4.dp))
                    // Capped at 260dp and scrollable, so a long changelog cannot push the button
                    // off the screen.
                    Text(changelog, color = Color(0xFF9AA3B5), fontSize = 12.sp,
                        modifier = Modifier.heightIn(max = 260.dp).verticalScroll(rememberScrollState()))
                }
                Spacer(Modifier.height(18.dp))
                // With a null info or a blank URL the click does nothing; unlike the about page, a
                // failure to start the viewer is reported here with a toast.
                Button(
                    onClick = {
                        val url = info?.downloadUrl
                        if (!url.isNullOrBlank()) {
                            try {
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            } catch (_: Exception) {
                                Toast.makeText(context, "无法打开更新链接", Toast.LENGTH_SHORT).show()
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(46.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = BrandBlue)
                ) { Text("立即更新") }
            }
        }
    }
}

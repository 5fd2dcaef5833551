package com.ralmevio.community.ui.mine

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 诊断日志：查看崩溃日志，导出 / 分享 / 清空。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiagLogScreen(nav: NavController) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val loading = remember { mutableStateOf(true) }
    val logText = remember { mutableStateOf("") }
    LaunchedEffect(Unit) { reloadDiagLog(scope, loading, ctx, logText) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = DiagLogScreenSingletons.title,
                navigationIcon = { DiagLogBackButton(nav) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BrandBlue, titleContentColor = Color.White),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(Color(0xFFF5F6FA))) {
            Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { launchExportLog(scope, snackbar, ctx) }, content = DiagLogScreenSingletons.exportContent)
                OutlinedButton(onClick = { shareDiagLog(ctx) }, content = DiagLogScreenSingletons.shareContent)
                OutlinedButton(onClick = { clearDiagLog(ctx, scope, loading, logText, snackbar) }, content = DiagLogScreenSingletons.clearContent)
            }
            Box(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
                when {
                    loading.value -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                    logText.value.isBlank() -> Text("暂无崩溃日志", Modifier.align(Alignment.Center), color = Color(0xFF9AA3B5))
                    else -> Text(logText.value, Modifier.fillMaxSize().verticalScroll(rememberScrollState()), fontSize = 11.sp, color = Color(0xFF2C3550))
                }
            }
        }
    }
}

/** 重新读取日志文本。 */
internal fun reloadDiagLog(scope: CoroutineScope, loading: MutableState<Boolean>, ctx: Context, logText: MutableState<String>) {
    loading.value = true
    scope.launch {
        logText.value = readDiagLog(ctx)
        loading.value = false
    }
}

/** 返回上一页。 */
internal fun navigateBackAction(nav: NavController): () -> Unit = NavBackAction(nav)

/** 白色返回图标。 */
@Composable
internal fun diagLogBackIcon() = DiagLogScreenSingletons.backIcon()

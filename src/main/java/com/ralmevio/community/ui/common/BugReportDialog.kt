/*
 * Shows a modal dialog where the user writes a problem description, previews the crash log that
 * CrashCatcher reads in the background, and sends both as an email draft. BugReportDialog keeps
 * three pieces of Compose state: the log text, a loading flag and the description. The log is
 * filled in once, after the first composition. Tapping send passes the app version, description
 * and log to sendBugMail, which builds a plain-text message and tries a mailto intent, falling
 * back to a share chooser. The dialog closes right after the send attempt, whether or not any app
 * opened.
 */
package com.ralmevio.community.ui.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.ralmevio.community.CrashCatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun BugReportDialog(onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    var logText by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(true) }
    var desc by remember { mutableStateOf("") }

    // 异步读取日志
    LaunchedEffect(Unit) {
        // The read runs on the IO dispatcher, so file access stays off the main thread. Any
        // exception becomes an empty string, so a failed read looks the same as having no log.
        logText = withContext(Dispatchers.IO) {
            runCatching { CrashCatcher.readLog(ctx) }.getOrNull() ?: ""
        }
        // The flag is cleared only after logText is assigned, so the "no log" branches never flash
        // while the read is still pending. Because the effect is keyed on Unit, it runs once each
        // time the dialog enters composition.
        loading = false
    }

    // Computed once per dialog instance, and any lookup failure yields "unknown". For example,
    // versionName 1.2.0 with versionCode 15 gives "1.2.0 (15)", which is also used in the mail
    // subject.
    val version = remember {
        runCatching {
            val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            "${pi.versionName} (${pi.versionCode})"
        }.getOrDefault("unknown")
    }

    Dialog(onDismissRequest = onDismiss) {
        Column(Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(wpCardBg())
            .padding(18.dp, 16.dp)) {
            Text("反馈问题", color = Color(0xFF1B1F23), fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text("发送至 feedback@support.example", color = Color(0xFF9CA3AF), fontSize = 11.5.sp)
            Spacer(Modifier.height(14.dp))

            OutlinedTextField(
                value = desc, onValueChange = { desc = it },
                modifier = Modifier.fillMaxWidth().height(96.dp),
                textStyle = TextStyle(fontSize = 13.sp),
                placeholder = { Text("描述一下遇到的问题", fontSize = 13.sp) },
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color(0xFF3CC9A4), unfocusedBorderColor = Color(0xFFE4E8ED)
                )
            )
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("诊断日志", color = Color(0xFF1B1F23), fontSize = 12.5.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.width(6.dp))
                // Checks run in a fixed order: loading wins, then a blank log, and otherwise the
                // count of the full log, not of the truncated preview.
                Text(
                    if (loading) "读取中…" else if (logText.isBlank()) "无日志" else "${logText.length} 字符",
                    color = Color(0xFF9CA3AF), fontSize = 11.sp
                )
            }
            Spacer(Modifier.height(6.dp))
            Box(
                Modifier.fillMaxWidth().height(120.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFFF7F8FA))
                    .padding(10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Uses the same order of checks as the label above, so the two always agree.
                when {
                    loading -> Text("读取中…", color = Color(0xFF9CA3AF), fontSize = 11.sp)
                    logText.isNotBlank() -> SelectionContainer {
                        // Only the last 4000 characters are shown, which is the newest end of the
                        // log. A 10000-character log shows indices 6000 to 9999, scrolling inside
                        // the fixed 120dp box. SelectionContainer lets the user copy the text.
                        Text(
                            text = logText.takeLast(4000),
                            modifier = Modifier.verticalScroll(rememberScrollState()),
                            color = Color(0xFF6B7280),
                            fontSize = 10.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    else -> Text("暂无崩溃日志，可直接发送问题描述", color = Color(0xFF9CA3AF), fontSize = 11.sp)
                }
            }
            Spacer(Modifier.height(16.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Box(
                    Modifier.weight(1f).height(42.dp).clip(RoundedCornerShape(21.dp))
                        .background(Color(0xFFF7F8FA)).clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center
                ) { Text("取消", color = Color(0xFF6B7280), fontSize = 14.sp) }
                Box(
                    Modifier.weight(1f).height(42.dp).clip(RoundedCornerShape(21.dp))
                        .background(Color(0xFF3CC9A4)).clickable {
                            // Reads desc and logText as they are at tap time. If send is tapped
                            // while loading, logText is still empty and the mail states that there
                            // is no log.
                            sendBugMail(ctx, version, desc, logText)
                            onDismiss()
                        },
                    contentAlignment = Alignment.Center
                ) { Text("发送邮件", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
            }
        }
    }
}

/**
 * Builds the body with three sections: description, device info and log. The log is cut to the
 * same last 4000 characters as the preview.
 */
private fun sendBugMail(ctx: Context, version: String, desc: String, log: String) {
    val body = buildString {
        appendLine("【问题描述】")
        // A blank or whitespace-only description is replaced by a "not filled in" marker.
        appendLine(desc.ifBlank { "（未填写）" })
        appendLine()
        appendLine("【设备信息】")
        appendLine("App 版本：$version")
        appendLine("Android：${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
        appendLine("机型：${Build.BRAND} ${Build.MODEL}")
        appendLine()
        if (log.isNotBlank()) {
            appendLine("【诊断日志】")
            appendLine(log.takeLast(4000))
        } else {
            appendLine("【诊断日志】无")
        }
    }
    val subject = "示例 App Bug 反馈 v$version"
    // Uri.encode encodes the subject and body, so newlines and non-ASCII text survive
    // inside the mailto URI.
    val uri = Uri.parse("mailto:feedback@support.example" +
        "?subject=" + Uri.encode(subject) +
        "&body=" + Uri.encode(body))
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when ctx is not an Activity. If no app
    // handles SENDTO, the thrown ActivityNotFoundException is caught here and triggers the
    // fallback.
    runCatching {
        ctx.startActivity(Intent(Intent.ACTION_SENDTO, uri).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
    }.onFailure {
        // fallback：走系统分享面板
        runCatching {
            // The fallback sends the same recipient, subject and body as text/plain extras through
            // a chooser, so any app that accepts text can take it. Its own failure is swallowed,
            // so on a device with no handler the dialog simply closes with nothing sent.
            val share = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, body)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(Intent.createChooser(share, "发送反馈").apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }
    }
}

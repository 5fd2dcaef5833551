/*
 * Renders a centered, rounded white card in an iOS alert style, with an optional cropped header
 * image, a title, a height-capped body and one or two buttons split by thin dividers. Each button
 * carries an action string that goes to one dispatcher: "update" dismisses and then opens a URL in
 * an external viewer, "exit" ends the process, and any other value only dismisses. Two entry
 * points map data models onto the popup's flat parameters and fill blank fields with defaults. One
 * builds a version prompt from notice, changelog and latest-version text; the other shows a
 * general popup item with its image. When forceExit is true, back press, outside taps and the
 * dialog's own dismiss request are ignored, but button actions still call the caller's onDismiss
 * directly.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.PopupItem
import com.ralmevio.community.data.VersionInfo

// iOS 风格弹窗
// 支持：有图/无图、标题、正文、主次两个按钮
@Composable
fun IosPopup(
    title: String,
    content: String,
    btn1Text: String,
    btn1Action: String,
    btn1Url: String,
    btn2Text: String,
    btn2Action: String,
    btn2Url: String,
    forceExit: Boolean,
    onDismiss: () -> Unit,
    imageUrl: String = ""
) {
    // Captured during composition because the onClick lambdas run outside composition and cannot
    // read LocalContext themselves.
    val context = LocalContext.current
    
    // 强制弹窗逻辑（不可主动关闭）
    val safeOnDismiss = {
        if (!forceExit) {
            // Only the system dismiss request goes through this check; the buttons call onDismiss
            // directly, so a close button still dismisses a forced popup.
            onDismiss()
        }
    }

    // With usePlatformDefaultWidth off, the Box fills the window, so the card's width comes only
    // from the 36dp side padding.
    Dialog(
        onDismissRequest = safeOnDismiss,
        properties = DialogProperties(
            dismissOnBackPress = !forceExit,
            dismissOnClickOutside = !forceExit,
            usePlatformDefaultWidth = false
        )
    ) {
        Box(
            modifier = Modifier.fillMaxSize().padding(horizontal = 36.dp),
            contentAlignment = Alignment.Center
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                shape = RoundedCornerShape(20.dp)
            ) {
                Column {
                    // 1. 顶部图片（如果有）
                    if (imageUrl.isNotBlank()) {
                        val fullImgUrl = ApiClient.absUrl(imageUrl)
                        // The fixed 170dp height with Crop fills any aspect ratio, and only the
                        // top corners are clipped so they match the card's 20dp radius.
                        AsyncImage(
                            model = fullImgUrl,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(170.dp)
                                .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)),
                            contentScale = ContentScale.Crop
                        )
                    }

                    // 2. 标题 + 内容
                    Spacer(modifier = Modifier.height(22.dp))
                    // A blank title falls back to a default heading, so the title row is always
                    // shown.
                    Text(
                        text = title.ifBlank { "发现新版本" },
                        color = Color(0xFF1A1C22),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)
                    )

                    // When content is blank, both the spacer and the body are skipped, and the
                    // buttons sit 20dp below the title.
                    if (content.isNotBlank()) {
                        Spacer(modifier = Modifier.height(10.dp))
                        // The body box is capped at 260dp high and scrolls vertically.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(max = 260.dp)
                                .verticalScroll(rememberScrollState())
                                .padding(horizontal = 20.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                text = content,
                                color = Color(0xFF5C6270),
                                fontSize = 13.5.sp,
                                lineHeight = 20.sp
                            )
                        }
                    }

                    // 3. 底部按钮（iOS 分割线风格）
                    Spacer(modifier = Modifier.height(20.dp))
                    // 按钮上方分割线
                    Box(modifier = Modifier.fillMaxWidth().height(0.6.dp).background(Color(0xFFE5E5EA)))

                    // Each button has weight 1f. With two buttons they split the width equally;
                    // with one, the primary takes the whole row.
                    Row(
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // 左侧次按钮（可选）
                        if (btn2Text.isNotBlank()) {
                            // The secondary button and its vertical divider are composed only when
                            // btn2Text is non-blank, whatever btn2Action holds.
                            TextButton(
                                onClick = { doAction(onDismiss, context, btn2Action, btn2Url) },
                                modifier = Modifier.weight(1f).fillMaxHeight(),
                                shape = RoundedCornerShape(0.dp)
                            ) {
                                // Only the exact action "exit" turns the label red.
                                Text(
                                    text = btn2Text,
                                    // exit 用红色，其余按钮用主题色
                                    color = if (btn2Action == "exit") Color(0xFFEF4444) else Color(0xFF6C4CF1),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Normal
                                )
                            }
                            // 中间分割线
                            Box(modifier = Modifier.width(0.6.dp).fillMaxHeight().background(Color(0xFFE5E5EA)))
                        }

                        // 右侧主按钮
                        TextButton(
                            onClick = { doAction(onDismiss, context, btn1Action, btn1Url) },
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                            shape = RoundedCornerShape(0.dp)
                        ) {
                            // The primary button always renders, and a blank label falls back to a
                            // default confirm text.
                            Text(
                                text = btn1Text.ifBlank { "确定" },
                                color = Color(0xFF6C4CF1),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }
        }
    }
}

// 按钮动作处理
private fun doAction(onDismiss: () -> Unit, context: Context, action: String, url: String) {
    // Actions match exactly and are case-sensitive; empty or unknown values take the else branch.
    when (action) {
        "update" -> {
            onDismiss()
            // A blank URL falls back to a fixed site address.
            val targetUrl = url.ifBlank { "https://community.example/" }
            // If startActivity throws, for example because no app handles the URI, a short toast
            // reports it.
            try {
                // FLAG_ACTIVITY_NEW_TASK lets the launch work when the context is not an Activity.
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (_: Exception) {
                Toast.makeText(context, "无法打开更新链接", Toast.LENGTH_SHORT).show()
            }
        }
        "exit" -> {
            try {
                // Kills this app's own process by its pid; exitProcess is the next step in case
                // execution continues.
                android.os.Process.killProcess(android.os.Process.myPid())
                kotlin.system.exitProcess(0)
            } catch (_: Throwable) {
                // If the kill call throws, exitProcess still terminates the JVM.
                kotlin.system.exitProcess(0)
            }
        }
        else -> {
            // close 及其他动作：仅关闭弹窗
            onDismiss()
        }
    }
}

// ========== 强制更新弹窗 ==========
@Composable
fun ForceUpdateDialog(info: VersionInfo?, currentVersion: String) {
    // Nothing is composed when info is null or popupEnabled is false.
    if (info == null || !info.popupEnabled) return
    var dismissed by remember(info) { mutableStateOf(false) }
    if (dismissed) return

    val title = info.popupTitle?.takeIf { it.isNotBlank() } ?: "发现新版本"
    val content = buildString {
        // Body precedence is popupContent, then notice, then a default message; blank strings
        // count as missing.
        val baseContent = info.popupContent?.takeIf { it.isNotBlank() }
            ?: info.notice?.takeIf { it.isNotBlank() }
            ?: "请更新到最新版本后继续使用。"
        append(baseContent)
        val changelog = info.changelog.orEmpty()
        val latestVersion = info.latestVersion
        // Example: base "A", changelog "fix" and latestVersion "1.2" give "A", a blank line, the
        // changelog heading, "fix", a blank line, then the version label followed by "v1.2". Each
        // blank part is left out with its separator.
        if (changelog.isNotBlank()) {
            append("\n\n更新内容：\n").append(changelog)
        }
        if (!latestVersion.isNullOrBlank()) {
            append("\n\n最新版本：v").append(latestVersion)
        }
    }

    // onDismiss hides a non-forced dialog until info changes; a forced one stays while info
    // stays enabled. btn1Url falls back to downloadUrl, and btn2Action defaults to
    // exit, but the secondary button shows only if popupBtn2Text is non-blank.
    IosPopup(
        title = title,
        content = content,
        btn1Text = info.popupBtn1Text?.takeIf { it.isNotBlank() } ?: "立即更新",
        btn1Action = info.popupBtn1Action?.takeIf { it.isNotBlank() } ?: "update",
        btn1Url = info.popupBtn1Url?.takeIf { it.isNotBlank() } ?: info.downloadUrl.orEmpty(),
        btn2Text = info.popupBtn2Text.orEmpty(),
        btn2Action = info.popupBtn2Action?.takeIf { it.isNotBlank() } ?: "exit",
        btn2Url = info.popupBtn2Url.orEmpty(),
        forceExit = info.popupForceExit,
        onDismiss = { if (!info.popupForceExit) dismissed = true }
    )
}

// ========== PopupItem 弹窗（支持图片） ==========
@Composable
fun IosPopupItem(item: PopupItem, onDismiss: () -> Unit) {
    // content, btn2Text and image are passed unchanged, so blank values hide the body, the
    // secondary button and the header image. Both actions default to close, which only dismisses.
    IosPopup(
        title = item.title?.takeIf { it.isNotBlank() } ?: "提示",
        content = item.content,
        btn1Text = item.btn1Text?.takeIf { it.isNotBlank() } ?: "知道了",
        btn1Action = item.btn1Action?.takeIf { it.isNotBlank() } ?: "close",
        btn1Url = item.btn1Url,
        btn2Text = item.btn2Text,
        btn2Action = item.btn2Action?.takeIf { it.isNotBlank() } ?: "close",
        btn2Url = item.btn2Url,
        forceExit = item.forceExit,
        onDismiss = onDismiss,
        imageUrl = item.image // 传递图片
    )
}

/*
 * Shows a launch-time ad screen that fetches one splash ad, shows it full-screen with a countdown
 * skip button and a branded footer, and leaves by calling onFinish. The fetch effect fills ad,
 * skipLeft and started. The countdown effect waits for started before ticking skipLeft down. The
 * UI reads all three, so the image and skip button appear only after a usable ad arrives.
 */
package com.ralmevio.community.ui.splash

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.SplashAdOut
import com.ralmevio.community.data.SplashResp
import com.ralmevio.community.data.safeCall
import androidx.compose.material3.Text
import kotlinx.coroutines.delay

/** 启动页广告: 启动时拉广告; 有图则全屏展示, 可点击跳转, 可跳过; 无广告/失败直接进入. */
@Composable
fun SplashAdScreen(onFinish: () -> Unit) {
    val context = LocalContext.current
    // Stays null unless the fetch returns an ad with a non-blank image; while null, only the dark
    // background and the footer are drawn.
    var ad by remember { mutableStateOf<SplashAdOut?>(null) }
    var skipLeft by remember { mutableIntStateOf(3) }
    var started by remember { mutableStateOf(false) }

    // 拉取广告 (失败/无广告 → 直接进入)
    LaunchedEffect(Unit) {
        // A failed call or a non-Ok result becomes null through the safe cast, so the else branch
        // calls onFinish at once.
        val data = (safeCall { Repo.api.getSplash() } as? ApiResult.Ok<SplashResp>)?.data
        val a = data?.ad
        if (a != null && a.image.isNotBlank()) {
            ad = a
            // Clamped to 0..15, so 30 becomes 15 and -2 becomes 0; with 0 the countdown loop never
            // runs and onFinish fires straight away.
            skipLeft = a.skipSeconds.coerceIn(0, 15)
            started = true
        } else {
            onFinish()
        }
    }

    // 倒计时跳过
    LaunchedEffect(started) {
        if (!started) return@LaunchedEffect
        // The effect is keyed on started only, so a single loop runs and the count drops once
        // per second, e.g. 3, 2, 1, 0.
        while (skipLeft > 0) { delay(1000); skipLeft -= 1 }
        if (skipLeft <= 0) onFinish()
    }

    // The dark fill is what shows while the image loads or when there is no ad.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF10131C))) {
        ad?.let { a ->
            AsyncImage(
                model = ApiClient.absUrl(a.image),
                contentDescription = null,
                modifier = Modifier.fillMaxSize().clickable {
                    // A blank link skips opening anything but still finishes the splash below.
                    val link = a.link.trim()
                    if (link.isNotEmpty()) {
                        // Any exception from starting the view intent, such as no app to handle
                        // the URI, is swallowed. NEW_TASK lets the activity start from this
                        // context.
                        runCatching {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        }
                    }
                    onFinish()
                },
                contentScale = ContentScale.Crop,
            )
            // 跳过按钮 (右上角)
            Box(
                modifier = Modifier.align(Alignment.TopEnd).padding(top = 44.dp, end = 16.dp)
                    .clip(RoundedCornerShape(50)).background(Color(0x66000000))
                    .clickable { onFinish() }.padding(horizontal = 14.dp, vertical = 7.dp),
            ) {
                // The label shows the remaining seconds, then plain text once the count reaches
                // zero.
                Text(if (skipLeft > 0) "跳过 $skipLeft" else "跳过", color = Color.White,
                    fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }
        }
        // 底部标题区 (深色渐变 + 白字, 在图片之上)
        Column(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                .background(Brush.verticalGradient(
                    listOf(Color.Transparent, Color(0x99000000), Color(0xCC000000))))
                .padding(horizontal = 20.dp, vertical = 22.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The footer is declared after the image, so it draws on top of it over its
            // transparent-to-dark gradient.
            Text("小德社区", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text("发现有趣的人和事", color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
        }
    }
}

/*
 * Shows an animated splash screen and calls onDone once it has faded out. A single LaunchedEffect
 * starts all entry animations at the same time, holds, fades the whole root to transparent and
 * then calls onDone. Each visual layer reads its own Animatable, mostly inside graphicsLayer or
 * Canvas draw lambdas. The ambient Canvas is drawn behind a weighted Column for the logo and brand
 * text. A bottom-anchored notice sits over both. If the logo bitmap is null, a text mark takes its
 * place and the small brand icon is left out.
 */
package com.ralmevio.community.ui.auth

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmevio.community.MainActivity
import com.ralmevio.community.R
import androidx.compose.material3.Text
import com.ralmevio.community.ui.splash.SplashAdScreen
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 启动页：动画开屏 → 开屏广告 → 主界面。 */
class SplashActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            var adStep by remember { mutableStateOf(false) }
            if (!adStep) {
                SplashContent(ImageBitmap.imageResource(R.mipmap.ic_launcher)) { adStep = true }
            } else {
                // 广告可能既被点击又倒计时结束：只进入主界面一次
                SplashAdScreen {
                    if (!isFinishing) {
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                    }
                }
            }
        }
    }
}

/**
 * Draws the splash and invokes onDone exactly once, after the exit fade finishes, unless the
 * composable leaves composition first and its effect is cancelled. Every Animatable is remembered,
 * so recomposition keeps the running values instead of restarting them.
 */
@Composable
private fun SplashContent(logo: ImageBitmap?, onDone: () -> Unit) {
    // ── Animation states ──
    val logoScale  = remember { Animatable(0.55f) }
    val logoAlpha  = remember { Animatable(0f) }
    val glowScale  = remember { Animatable(0.2f) }
    val glowAlpha  = remember { Animatable(0f) }
    val titleAlpha = remember { Animatable(0f) }
    val titleOffset= remember { Animatable(22f) }
    val subAlpha   = remember { Animatable(0f) }
    val subOffset  = remember { Animatable(14f) }
    // Sweep position as a fraction of the canvas width, running from -1 to 1. The sweep is skipped
    // while the value is still exactly -1.
    val shineX     = remember { Animatable(-1f) }
    val cadpaAlpha = remember { Animatable(0f) }
    val cadpaOffset= remember { Animatable(16f) }
    val barProgress= remember { Animatable(0f) }
    // Multiplies the alpha of the entire root. It stays at 1 until the exit step drives it to 0.
    val exitAlpha  = remember { Animatable(1f) }

    // Keyed on Unit, so it runs once per entry into composition. The child launches run
    // concurrently, so delay(1800) begins straight away rather than after them. The longest entry
    // tween is 1200 ms, which leaves about 600 ms of hold. onDone fires roughly 1800 + 260 = 2060
    // ms after start.
    LaunchedEffect(Unit) {
        // ── Entry animations ──
        launch { logoScale.animateTo(1f, tween(700, easing = FastOutSlowInEasing)) }
        launch { logoAlpha.animateTo(1f, tween(600)) }
        launch { glowScale.animateTo(1f, tween(900, easing = FastOutSlowInEasing)) }
        launch { glowAlpha.animateTo(1f, tween(900)) }
        launch { titleAlpha.animateTo(1f, tween(500)) }
        launch { titleOffset.animateTo(0f, tween(500, easing = FastOutSlowInEasing)) }
        launch { subAlpha.animateTo(1f, tween(500)) }
        launch { subOffset.animateTo(0f, tween(500, easing = FastOutSlowInEasing)) }
        launch { shineX.animateTo(1f, tween(1200)) }
        launch { cadpaAlpha.animateTo(1f, tween(500)) }
        launch { cadpaOffset.animateTo(0f, tween(500, easing = FastOutSlowInEasing)) }
        launch { barProgress.animateTo(1f, tween(1200, easing = FastOutSlowInEasing)) }

        // ── Hold, then fade out and finish ──
        delay(1800)
        // animateTo suspends until the fade completes, so onDone runs only after the screen is
        // fully transparent.
        exitAlpha.animateTo(0f, tween(260, easing = FastOutSlowInEasing))
        onDone()
    }

    // ── Root ──
    Box(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer { this.alpha = exitAlpha.value }
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFF0A0E1A),
                        Color(0xFF131A2E),
                        Color(0xFF0D1220),
                    )
                )
            ),
        contentAlignment = Alignment.Center,
    ) {
        // ── Ambient glow rings ──
        Canvas(modifier = Modifier.fillMaxSize()) {
            val cx = size.width / 2f
            // The glow centre sits at 40% of the height rather than the exact middle, placing it
            // in the upper region where the logo box lies.
            val cy = size.height * 0.40f
            // Base radius scales with width. For example, a 1080 px wide canvas gives maxR = 453.6
            // px.
            val maxR = size.width * 0.42f

            // Outer soft glow
            val gr1 = maxR * glowScale.value * 1.5f
            // At full glowScale, gr1 = 453.6 × 1.5 = 680.4 px on that width. The centre stop fades
            // in with glowAlpha up to 0.42. The middle stop is fixed at 0.10, so a faint ring
            // exists even before glowAlpha rises.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(BrandBlue.copy(alpha = glowAlpha.value * 0.42f),
                           BrandBlue.copy(alpha = 0.10f),
                           Color.Transparent),
                    center = Offset(cx, cy), radius = gr1,
                ),
                radius = gr1, center = Offset(cx, cy),
            )
            // Inner glow
            val gr2 = maxR * glowScale.value * 0.62f
            // The inner ring is 0.62 × maxR, about 281 px at full scale on a 1080 px width. Its
            // tinted centre reaches 0.55 alpha.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(Color(0xFF9D86FF).copy(alpha = glowAlpha.value * 0.55f),
                           Color.Transparent),
                    center = Offset(cx, cy), radius = gr2,
                ),
                radius = gr2, center = Offset(cx, cy),
            )
            // Shine sweep
            if (shineX.value > -1f) {
                // sx runs from -width to +width. The band spans ±22% of the width around sx, so at
                // shineX = 1 its centre sits on the right edge. drawRect with no size covers the
                // whole canvas.
                val sx = size.width * shineX.value
                drawRect(
                    brush = Brush.horizontalGradient(
                        listOf(Color.Transparent, Color.White.copy(alpha = 0.06f), Color.Transparent),
                        startX = sx - size.width * 0.22f,
                        endX   = sx + size.width * 0.22f,
                    ),
                )
            }

            // Subtle particle dots
            val dotCount = 18
            for (i in 0 until dotCount) {
                // Positions come from fixed multiply-and-modulo steps, so each dot lands in the
                // same place every frame without randomness. For example, i = 1 gives (0.37w,
                // 0.71h) and i = 2 gives (0.74w, 0.42h).
                val px = ((i * 137) % 100) / 100f * size.width
                val py = ((i * 271) % 100) / 100f * size.height
                // Dot alpha cycles through 0.05 to 0.138 in five steps and is then scaled by
                // glowAlpha, so all dots fade in with the glow.
                val dotAlpha = 0.05f + (i % 5) * 0.022f
                // Radius cycles through 0.9, 1.6 and 2.3 px using i % 3.
                drawCircle(
                    color  = Color.White.copy(alpha = dotAlpha * glowAlpha.value),
                    radius = 0.9f + (i % 3) * 0.7f,
                    center = Offset(px, py),
                )
            }
        }

        // ── Main content ──
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The weights 0.42, 1.3 and 0.9 share the height left over after the fixed-size rows
            // below are measured. The logo box gets 1.3 / 2.62 of that leftover space.
            Spacer(modifier = Modifier.weight(0.42f))

            // ── Logo ──
            Box(
                modifier = Modifier
                    .weight(1.3f)
                    .fillMaxWidth()
                    .padding(horizontal = 34.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Both branches apply the same scale and alpha layer, so the fallback text
                // animates exactly like the bitmap.
                if (logo != null) {
                    Image(
                        bitmap = logo,
                        contentDescription = "小德社区",
                        contentScale = ContentScale.Fit,
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                // Reading the values inside the graphicsLayer lambda updates only
                                // the layer each frame, without recomposing the Image.
                                scaleX = logoScale.value; scaleY = logoScale.value
                                alpha = logoAlpha.value
                            },
                    )
                } else {
                    // Fallback text logo
                    Text(
                        text = "小德",
                        modifier = Modifier.graphicsLayer {
                            scaleX = logoScale.value; scaleY = logoScale.value
                            alpha = logoAlpha.value
                        },
                        color = Color.White,
                        fontSize = 44.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            Spacer(modifier = Modifier.weight(0.9f))

            // ── Brand name + version ──
            Row(
                modifier = Modifier.graphicsLayer {
                    // Only alpha is applied to this row, so the brand line fades in place.
                    alpha = titleAlpha.value
                },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tiny logo icon
                if (logo != null) {
                    Image(
                        bitmap = logo,
                        contentDescription = null,
                        contentScale = ContentScale.Fit,
                        modifier = Modifier.size(30.dp),
                    )
                    // This spacer belongs to the icon branch, so the name is not indented when
                    // there is no logo.
                    Spacer(Modifier.width(8.dp))
                }
                Text(
                    "小德社区",
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The version label is a literal string, separated from the name by 6 dp.
                Spacer(Modifier.width(6.dp))
                Text(
                    "3.5.0",
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            Spacer(Modifier.height(4.dp))

            Text(
                text = "景聚智途 · 发现有趣的人和事",
                modifier = Modifier.graphicsLayer { alpha = subAlpha.value; translationY = subOffset.value },
                color = Color(0xFF9AA0A6),
                fontSize = 12.sp,
            )

            Spacer(Modifier.height(16.dp))
        }

            // ── Cadpa notice — anchored to bottom ──
            val noticeBmp = painterResource(R.drawable.cadpa_notice_xxhdpi)
            // Aligned to the bottom of the root Box, this column is laid out over the main Column
            // and takes no part in its weights.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(start = 24.dp, end = 24.dp, bottom = 30.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = noticeBmp,
                    contentDescription = "适龄提示",
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .width(92.dp)
                        .graphicsLayer {
                            alpha = cadpaAlpha.value
                            // Slides the notice image up from 16 px to 0 while it fades in.
                            translationY = cadpaOffset.value
                        },
                )
                Spacer(Modifier.height(8.dp))
                // The caption's colour alpha is read during composition, so it recomposes on each
                // frame of cadpaAlpha. It fades with the image but does not slide.
                Text(
                    text = "健康适度 · 合理安排时间",
                    color = Color(0xFF5C6887).copy(alpha = cadpaAlpha.value),
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }

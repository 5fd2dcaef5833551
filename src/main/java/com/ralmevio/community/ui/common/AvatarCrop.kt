/*
 * Lets the user frame an avatar: the picked image is decoded at reduced size and shown under a
 * fixed central circle. The user can pan and pinch it within limits, then the framed square is cut
 * from the bitmap and returned as 512×512 JPEG bytes. AvatarCropScreen holds the zoom, offset and
 * box-size state, which the gesture handler writes and the confirm button passes to cropToSquare,
 * which inverts the on-screen transform. AvatarCropDialog reads the bytes from a Uri, shows the
 * screen full-width in a dialog and writes the result to a cache file. Read failures dismiss the
 * dialog, and decode failures return the original bytes.
 */
package com.ralmevio.community.ui.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.max
import kotlin.math.min

// ─────────────────────────────────────────────────────────
// 头像裁剪：圆形取景框固定在屏幕中央，
// 图片在下层可双指缩放、单指拖动，取景框之外半透明遮罩。
// 取景框 == 最终头像（用户看到的就是裁剪结果），实时预览 = 成品。
// 输出 512×512 的 JPEG 字节。
// ─────────────────────────────────────────────────────────

@Composable
fun AvatarCropScreen(
    sourceBytes: ByteArray,
    onCancel: () -> Unit,
    onCropped: (ByteArray) -> Unit,
) {
    // Decoded once per byte array: a bounds-only pass reads the size, then inSampleSize doubles
    // until the longer side is at most 1600, e.g. a 4000-pixel side goes 4000 → 2000 → 1000, so
    // the sample is 4.
    val bitmap = remember(sourceBytes) {
        try {
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(sourceBytes, 0, sourceBytes.size, opts)
            val maxDim = max(opts.outWidth, opts.outHeight)
            var sample = 1
            while (maxDim / sample > 1600) sample *= 2
            BitmapFactory.decodeByteArray(
                sourceBytes, 0, sourceBytes.size,
                BitmapFactory.Options().apply { inSampleSize = sample },
            )
        } catch (_: Exception) { null }
    }

    // When decoding returns null or throws, the uncropped input bytes are passed on as the result;
    // LaunchedEffect runs the callback once after composition instead of during it.
    if (bitmap == null) {
        LaunchedEffect(Unit) { onCropped(sourceBytes) }
        return
    }

    // Zoom factor (kept between 1 and 4), pan in pixels from the centered position, and the crop
    // box side; the confirm button reads all three at click time.
    var scale by remember { mutableFloatStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    var cropPx by remember { mutableFloatStateOf(0f) }

    Box(Modifier.fillMaxSize().background(Color(0xFF0B0A10)), contentAlignment = Alignment.TopStart) {

        // 主体（画布 + 图片 + 遮罩）独立成子块，顶部工具栏 / 底部按钮期间叠在它之上
        BoxWithConstraints(Modifier.fillMaxSize()) {
            val density = LocalDensity.current
            // Side of the crop circle is 82% of the shorter side of the area, e.g. 1080×2340 px
            // gives 885.6 px; the image box uses the same size, so at scale 1 image box and circle
            // coincide.
            val cropPxLocal = min(
                with(density) { maxWidth.toPx() },
                with(density) { maxHeight.toPx() },
            ) * 0.82f
            // cropPxLocal exists only inside this constraints scope, so it is published to state
            // after each composition for the button outside it to read.
            SideEffect { cropPx = cropPxLocal }

            // 图片：手势捏合/拖动，约束到取景框内铺满
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = "待裁剪头像",
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(with(density) { cropPxLocal.toDp() })
                    .graphicsLayer {
                        // graphicsLayer scales about the layer center by default, which is why the
                        // crop math treats the box center as the zoom origin.
                        scaleX = scale; scaleY = scale
                        translationX = offset.x; translationY = offset.y
                    }
                    .pointerInput(cropPxLocal) {
                        // Keyed on cropPxLocal so the detector restarts with the new pan limit
                        // when the box size changes.
                        detectTransformGestures { _, pan, zoom, _ ->
                            val newScale = (scale * zoom).coerceIn(1f, 4f)
                            scale = newScale
                            // At scale s the scaled box overhangs the circle by box·(s−1)/2 per
                            // side, so pan is clamped to that: box 885.6 at scale 2 allows ±442.8
                            // px, and at scale 1 the image cannot move. Zooming out shrinks the
                            // limit and the offset is re-clamped in the same event.
                            val maxPan = (cropPxLocal * (newScale - 1f)) / 2f
                            offset = Offset(
                                x = (offset.x + pan.x).coerceIn(-maxPan, maxPan),
                                y = (offset.y + pan.y).coerceIn(-maxPan, maxPan),
                            )
                        }
                    },
            )

            // 暗遮罩（取景框外）：CompositingStrategy.Offscreen 层内把圆挖透
            Canvas(
                Modifier.fillMaxSize()
                    .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen),
            ) {
                // The dim fill and the cleared circle share one offscreen layer, so
                // BlendMode.Clear erases only the mask's own pixels and the image below shows
                // through the hole.
                drawRect(Color(0xCC000000))
                drawCircle(
                    color = Color.Transparent,
                    radius = cropPxLocal / 2f,
                    center = center,
                    blendMode = BlendMode.Clear,
                )
            }
            // 取景框边框
            Canvas(Modifier.fillMaxSize()) {
                // Outline uses the same radius and center as the cleared hole so it traces the
                // crop edge exactly.
                drawCircle(
                    color = Color(0x663CC9A4),
                    radius = cropPxLocal / 2f,
                    center = center,
                    style = Stroke(width = 2.5f),
                )
            }
        }

        // 顶部：标题
        Text(
            "调整头像",
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 56.dp),
            color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
        )
        // 顶部：取消（左侧圆形关闭按钮）
        IconButton(
            onClick = onCancel,
            modifier = Modifier.align(Alignment.TopStart)
                .padding(start = 16.dp, top = 44.dp)
                .size(40.dp)
                .clip(CircleShape)
                .background(Color(0x33FFFFFF)),
        ) {
            Icon(Icons.Default.Close, "取消", tint = Color.White)
        }

        // 底部：提示 + 取消/确认
        Text(
            "双指缩放 · 单指拖动",
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 110.dp),
            color = Color(0x88FFFFFF), fontSize = 12.sp,
        )
        // Cancel here calls the same callback as the top close button.
        Row(
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 48.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            TextButton(
                onClick = onCancel,
                modifier = Modifier.width(130.dp).height(46.dp)
                    .clip(RoundedCornerShape(23.dp))
                    .background(Color(0x22FFFFFF)),
            ) { Text("取消", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium) }
            // Cropping and JPEG encoding at quality 92 run synchronously in the click handler.
            Button(
                onClick = {
                    val scaled = cropToSquare(bitmap, scale, offset, cropPx)
                    val out = ByteArrayOutputStream()
                    scaled.compress(Bitmap.CompressFormat.JPEG, 92, out)
                    onCropped(out.toByteArray())
                },
                modifier = Modifier.width(130.dp).height(46.dp)
                    .clip(RoundedCornerShape(23.dp)),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3CC9A4)),
            ) { Text("确认", fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
        }
    }
}

// 裁剪就是渲染的逆过程（pan/zoom 作用中心）：屏幕 = 底图中心 + offset，
// 底图以 fitScale = max(box/w, box/h) * scale 显示。把取景框反投到 bitmap 源系即可。
private fun cropToSquare(src: Bitmap, scale: Float, offset: Offset, box: Float): Bitmap {
    // fitScale maps source pixels to screen pixels: the factor that makes the bitmap cover the
    // box times the zoom. E.g. a 1000×800 bitmap, box 800, scale 2 gives max(0.8, 1.0)·2 = 2.0.
    val fitScale = max(box / src.width, box / src.height) * scale
    val halfCropSrc = (box / 2f) / fitScale
    // Dividing the screen offset by fitScale gives the source point under the circle center; with
    // zero offset that is the bitmap center, (500, 400) in the example.
    val originX = src.width / 2f - offset.x / fitScale
    val originY = src.height / 2f - offset.y / fitScale
    // Side of the square in source pixels, 800 / 2.0 = 400, kept between 1 and the shorter bitmap
    // side so the square can always fit.
    val sizeSrc = (box / fitScale).toInt()
        .coerceIn(1, min(src.width, src.height))
    // Top-left corner is the center minus half the side, 500 − 200 = 300 and 400 − 200 = 200,
    // clamped so the square stays inside the bitmap.
    val cx = (originX - halfCropSrc).toInt()
        .coerceIn(0, max(0, src.width - sizeSrc))
    val cy = (originY - halfCropSrc).toInt()
        .coerceIn(0, max(0, src.height - sizeSrc))
    val cropped = Bitmap.createBitmap(src, cx, cy, sizeSrc, sizeSrc)
    // The crop is always square, so checking width alone decides whether resizing to 512×512 is
    // needed.
    return if (cropped.width != 512) {
        Bitmap.createScaledBitmap(cropped, 512, 512, true)
    } else cropped
}

/** 有 Context 的包装：从 Uri 读字节 → 裁剪页 → 按头像格式写进缓存文件 → 回传. */
@Composable
fun AvatarCropDialog(uri: Uri, onDismiss: () -> Unit, onCropped: (File) -> Unit) {
    val ctx = LocalContext.current
    // Read once per Uri; a null stream or any exception gives null, which dismisses the dialog
    // after composition.
    val bytes = remember(uri) {
        try { ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } }
        catch (_: Exception) { null }
    }
    if (bytes == null) {
        LaunchedEffect(Unit) { onDismiss() }
        return
    }
    // usePlatformDefaultWidth = false lets the crop screen fill the whole window instead of the
    // platform dialog width.
    Dialog(onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)) {
        AvatarCropScreen(
            sourceBytes = bytes,
            onCancel = onDismiss,
            onCropped = { jpg ->
                try {
                    // Named with the current time in milliseconds inside the app cache dir; if
                    // writing throws, the dialog is dismissed and no file is reported.
                    val out = File(ctx.cacheDir, "avatar_crop_${System.currentTimeMillis()}.jpg")
                    out.writeBytes(jpg)
                    onCropped(out)
                } catch (_: Exception) { onDismiss() }
            },
        )
    }
}

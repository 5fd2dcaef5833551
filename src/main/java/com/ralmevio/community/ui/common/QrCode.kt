/*
 * Encodes a string into a QR bitmap with ZXing and shows it in a rounded Compose box.
 * generateQrBitmap turns the text into a bit matrix and maps each module to a dark or light ARGB
 * pixel. Any encoder or bitmap failure becomes null. QrCodeView caches that bitmap per content and
 * colours, and when it is null it shows only the light-coloured square.
 */
package com.ralmevio.community.ui.common

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * 生成二维码 Bitmap（ZXing 实现）。失败返回 null。
 */
fun generateQrBitmap(content: String, sizePx: Int = 640, dark: Int = 0xFF111111.toInt(), light: Int = 0xFFFFFFFF.toInt()): Bitmap? = runCatching {
    // UTF-8 lets non-ASCII text encode, and MARGIN 1 keeps only a one-module quiet zone around the
    // code.
    val hints = hashMapOf<EncodeHintType, Any>(
        EncodeHintType.CHARACTER_SET to "UTF-8",
        EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
        EncodeHintType.MARGIN to 1,
    )
    // The matrix can be larger than sizePx when the content needs more modules, so w and h are
    // read back from it.
    val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
    val w = matrix.width
    val h = matrix.height
    val pixels = IntArray(w * h)
    for (y in 0 until h) {
        val off = y * w
        // Pixels are row-major: with w = 640, the pixel at (3, 2) lands at index 2 * 640 + 3 =
        // 1283.
        for (x in 0 until w) pixels[off + x] = if (matrix.get(x, y)) dark else light
    }
    // A stride of w matches the row-major layout filled above.
    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, w, 0, 0, w, h) }
}.getOrNull()

@Composable
fun QrCodeView(
    content: String,
    size: Dp = 200.dp,
    modifier: Modifier = Modifier,
    darkColor: Int = 0xFF111111.toInt(),
    lightColor: Int = 0xFFFFFFFF.toInt(),
) {
    // 缓存生成的二维码，内容或颜色变化时才重新生成
    val bmp = remember(content, darkColor, lightColor) {
        // The bitmap is always 720 px, and size is not a remember key, so resizing the view
        // rescales the cached bitmap.
        generateQrBitmap(content, sizePx = 720, dark = darkColor, light = lightColor)
    }
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(lightColor)),
        contentAlignment = Alignment.Center,
    ) {
        // When generation fails, no image is drawn and the lightColor background stays visible.
        if (bmp != null) {
            Image(
                bitmap = bmp.asImageBitmap(),
                contentDescription = "二维码",
                modifier = Modifier.fillMaxSize().padding(4.dp),
            )
        }
    }
}

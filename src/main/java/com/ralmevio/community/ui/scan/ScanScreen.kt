/*
 * Shows a full-screen camera scanner that reads QR, Code 128 and EAN-13 codes and turns the first
 * decoded value into an action. CameraX sends frames to an ML Kit analyzer. The first barcode
 * found while isScanning is true turns isScanning off and stores the text in scannedRaw, which
 * opens a result dialog. classify maps that text to a ScanAction whose type picks the confirm
 * behavior: open a user page, confirm a QR login through the app's auth repository, open a URL, or
 * just close. Without camera permission a prompt page replaces the preview.
 */
package com.ralmevio.community.ui.scan

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FlashOff
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import androidx.compose.material3.Text
import java.util.concurrent.Executors
import kotlinx.coroutines.launch

/* ------------------------------------------------------------------ */
/*  识别结果类型                                                        */
/* ------------------------------------------------------------------ */
// 结果类型见 ScanAction.kt（type: user | url | qrlogin | none）

private fun classify(raw: String): ScanAction {
    /**
     * Leading and trailing whitespace is dropped so that padded scans still match the prefixes and
     * the digit check.
     */
    val t = raw.trim()
    /**
     * The scheme, the "api." subdomain and the "#/" hash segment are all optional, and find
     * searches anywhere in the text, so the link may sit inside longer content; group 1 holds the
     * digits after "user/".
     */
    val userLink = Regex("""(?:https?://)?(?:api\.)?community\.example/(?:#/)?user/(\d+)""").find(t)
    /**
     * A string of 6 to 10 digits, such as "12345678", is classed as a user with userId 0, so
     * confirming it searches for that UID; 5 or 11 digits fall through to plain text.
     */
    return when {
        // 纯数字 UID
        t.length in 6..10 && t.all { it.isDigit() } ->
            ScanAction("user", "用户 UID", "👤", "查看用户", userId = 0)
        // 主页链接
        userLink != null && userLink.groupValues[1].toIntOrNull() != null -> {
            // groupValues[1] is the captured digit run, which the regex requires to be non-empty
            // and all digits, and the guard above requires to fit in an Int.
            val uid = userLink.groupValues[1].toInt()
            ScanAction("user", "用户主页", "👤", "打开主页", userId = uid)
        }
        // RALMEVIO:USER:UID
        t.startsWith("RALMEVIO:USER:") && t.removePrefix("RALMEVIO:USER:").toIntOrNull() != null -> {
            // The guard on this branch already proved toIntOrNull is non-null, so the !! holds
            // here; "RALMEVIO:USER:abc" fails the guard and matches none of the later prefixes,
            // ending up as plain text.
            val uid = t.removePrefix("RALMEVIO:USER:").toIntOrNull()!!
            ScanAction("user", "用户主页", "👤", "打开主页", userId = uid)
        }
        // RALMEVIO:LOGIN:code 扫码登录
        t.startsWith("RALMEVIO:LOGIN:") -> {
            // Everything after the prefix, even an empty remainder, becomes the code (carried in
            // url) and is passed unchanged to the login confirmation.
            val qrId = t.removePrefix("RALMEVIO:LOGIN:")
            ScanAction("qrlogin", "登录确认", "🔑", "确认登录", url = qrId)
        }
        // XDBANK:LOGIN:code 小德银行登录码
        t.startsWith("XDBANK:LOGIN:") -> {
            // This code is recognised but given type none, so its confirm button only closes the
            // dialog and resumes scanning.
            ScanAction("none", "小德银行登录码", "🏦", "知道了")
        }
        // 网页链接
        t.startsWith("http://") || t.startsWith("https://") ->
            ScanAction("url", "网页链接", "🌐", "打开链接", url = t)
        else ->
            ScanAction("none", "文本内容", "📝", "知道了")
    }
}

/* ------------------------------------------------------------------ */
/*  扫码页面                                                            */
/* ------------------------------------------------------------------ */
@Composable
fun ScanScreen(nav: NavController) {
    val ctx = LocalContext.current
    // The camera use cases are bound to this lifecycle owner, so the camera starts and stops with
    // the screen's lifecycle.
    val lifecycleOwner = LocalLifecycleOwner.current

    // Starts from the current grant and survives recomposition; the launcher callback below is its
    // only writer, and its value chooses between the camera view and the permission page.
    val hasCamPerm = remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> hasCamPerm.value = granted }

    // Keyed on Unit, this runs once when the screen enters composition and asks only if permission
    // is missing; later requests come from the button on the permission page.
    LaunchedEffect(Unit) {
        if (!hasCamPerm.value) permLauncher.launch(Manifest.permission.CAMERA)
    }

    // 扫码结果
    val scannedRawState = remember { mutableStateOf<String?>(null) }
    var scannedRaw   by scannedRawState
    // While true, the confirm button is disabled and its label shows that a query is running.
    val isResolvingState = remember { mutableStateOf(false) }
    var isResolving  by isResolvingState
    var isTorchOn    by remember { mutableStateOf(false) }
    // Set only after binding succeeds, so before that the torch toggle has no camera to act on.
    var camera       by remember { mutableStateOf<Camera?>(null) }
    // Gate read by the analyzer callback: only the first barcode after it turns true opens a
    // dialog, and later frames are ignored until a dialog action sets it back.
    val isScanningState = remember { mutableStateOf(true) }
    var isScanning   by isScanningState
    // 分析器识别出的条码都交给它；登记为 BarcodeScanHandler.current，无相机时（测试）也从这里交付
    val onBarcodes = remember { BarcodeScanHandler(isScanningState, scannedRawState) }
    DisposableEffect(onBarcodes) {
        BarcodeScanHandler.current = onBarcodes
        onDispose { if (BarcodeScanHandler.current === onBarcodes) BarcodeScanHandler.current = null }
    }
    // Tied to this composition; the dialog actions launch here, so their work is cancelled if the
    // screen leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // 扫描线动画
    val inf = rememberInfiniteTransition(label = "scan")
    // Moves linearly from 0 to 1 over 2000 ms and then back, so the scan line sweeps down and up
    // at a steady speed.
    val scanY by inf.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(2000, easing = LinearEasing), RepeatMode.Reverse),
        label = "y",
    )

    Box(Modifier.fillMaxSize().background(Color.Black)) {

        if (hasCamPerm.value) {
            // CameraX 相机预览
            AndroidView(
                factory = { c ->
                    PreviewView(c).apply { scaleType = PreviewView.ScaleType.FILL_CENTER }
                        .also { pv ->
                            val providerFuture = ProcessCameraProvider.getInstance(c)
                            // getInstance returns a future. The setup below runs on the main
                            // executor once the provider is ready, which is the thread CameraX
                            // binding expects.
                            providerFuture.addListener({
                                val cameraProvider = providerFuture.get()
                                val preview = Preview.Builder().build()
                                    .also { it.setSurfaceProvider(pv.surfaceProvider) }

                                // Only QR, Code 128 and EAN-13 codes are reported; other
                                // symbologies in view are ignored.
                                val scanner = BarcodeScanning.getClient(
                                    BarcodeScannerOptions.Builder()
                                        .setBarcodeFormats(
                                            Barcode.FORMAT_QR_CODE,
                                            Barcode.FORMAT_CODE_128,
                                            Barcode.FORMAT_EAN_13,
                                        )
                                        .build()
                                )

                                // Frame analysis runs on its own single thread, so decoding work
                                // never blocks the main thread.
                                val analysisExecutor = Executors.newSingleThreadExecutor()
                                // KEEP_ONLY_LATEST drops frames that arrive while one is still
                                // being analysed, so detection always works on the newest frame
                                // instead of a growing backlog.
                                val analysis = ImageAnalysis.Builder()
                                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                                    .build()
                                    .also { ia ->
                                        ia.setAnalyzer(analysisExecutor) { imageProxy ->
                                            val mediaImage = imageProxy.image ?: run {
                                                // CameraX delivers no further frames until each
                                                // ImageProxy is closed, so a frame without an image
                                                // is closed before returning.
                                                imageProxy.close(); return@setAnalyzer
                                            }
                                            // Passing the frame's rotation lets ML Kit read codes
                                            // in any device orientation.
                                            val inputImage = InputImage.fromMediaImage(
                                                mediaImage, imageProxy.imageInfo.rotationDegrees
                                            )
                                            // The proxy is closed in the complete listener, not
                                            // right after process, because ML Kit reads the image
                                            // until the task ends; the complete listener covers
                                            // both success and failure.
                                            scanner.process(inputImage)
                                                // The first barcode with a raw value stops scanning and
                                                // sets scannedRaw, which makes the result dialog appear.
                                                .addOnSuccessListener(onBarcodes)
                                                .addOnCompleteListener { imageProxy.close() }
                                        }
                                    }

                                lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                                    if (event == Lifecycle.Event.ON_DESTROY) {
                                        analysis.clearAnalyzer()
                                        analysisExecutor.shutdown()
                                        scanner.close()
                                    }
                                })

                                try {
                                    // Clearing earlier bindings on the shared provider keeps a
                                    // rebuilt view from binding the use cases a second time.
                                    cameraProvider.unbindAll()
                                    // Preview and analysis are bound together to the back camera
                                    // under the screen's lifecycle owner; if binding throws,
                                    // camera stays null.
                                    val cam = cameraProvider.bindToLifecycle(
                                        lifecycleOwner,
                                        CameraSelector.DEFAULT_BACK_CAMERA,
                                        preview,
                                        analysis,
                                    )
                                    camera = cam
                                } catch (e: Exception) {
                                    // 相机绑定失败
                                    Toast.makeText(c, "相机启动失败", Toast.LENGTH_SHORT).show()
                                }
                            }, ContextCompat.getMainExecutor(c))
                        }
                },
                modifier = Modifier.fillMaxSize(),
            )

            // ── 扫描框 ─────────────────────────────────────────────────
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // This 250 dp frame is a visual guide only: analysis reads the whole camera frame,
                // not just this area.
                Box(
                    modifier = Modifier
                        .size(250.dp)
                        .border(
                            2.5.dp,
                            Brush.linearGradient(listOf(Color(0xFF9C7BFF), Color(0xFF3CC9A4))),
                            RoundedCornerShape(22.dp),
                        ),
                ) {
                    // 扫描线
                    BoxWithConstraints(Modifier.fillMaxSize()) {
                        // The offset is the frame height times scanY, so at scanY 0.5 in the 250
                        // dp frame the line sits 125 dp from the top.
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(2.dp)
                                .offset(y = maxHeight * scanY)
                                .background(
                                    Brush.horizontalGradient(listOf(
                                        Color.Transparent,
                                        Color(0xFF9C7BFF).copy(alpha = .9f),
                                        Color.Transparent,
                                    ))
                                )
                        )
                    }
                }
            }

            // ── 顶部工具栏 ─────────────────────────────────────────────
            Row(
                Modifier.fillMaxWidth().padding(start = 16.dp, top = 44.dp, end = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Close button; popping the back stack leaves the screen, and the camera stops
                // with the lifecycle it was bound to.
                Box(
                    Modifier.size(38.dp).clip(CircleShape)
                        .background(Color.Black.copy(.4f))
                        .clickable { nav.popBackStack() },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.Close, "关闭", Modifier.size(20.dp), tint = Color.White)
                }
                Spacer(Modifier.weight(1f))
                Box(
                    Modifier.size(38.dp).clip(CircleShape)
                        .background(Color.Black.copy(.4f))
                        .clickable {
                            // The state flips first and the new value is sent to the camera, so
                            // the icon and the torch request use the same value; while camera is
                            // null the ?. chain skips the call and only the icon changes.
                            isTorchOn = !isTorchOn
                            try { camera?.cameraControl?.enableTorch(isTorchOn) } catch (_: Exception) {}
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        if (isTorchOn) Icons.Filled.FlashOn else Icons.Filled.FlashOff,
                        "闪光灯", Modifier.size(20.dp),
                        tint = if (isTorchOn) Color(0xFFFFD54F) else Color.White,
                    )
                }
            }

            // ── 底部提示 ──────────────────────────────────────────────
            Column(
                Modifier.fillMaxWidth().align(Alignment.BottomCenter).padding(bottom = 60.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("将二维码放入框内，自动识别",
                     color = Color.White.copy(.85f), fontSize = 13.sp)
                Spacer(Modifier.height(6.dp))
                Text("支持：用户 UID / 主页链接 / 网页链接",
                     color = Color.White.copy(.5f), fontSize = 11.sp)
            }

        } else {
            // 权限页
            Column(
                Modifier.fillMaxSize().padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text("📷", fontSize = 48.sp)
                Spacer(Modifier.height(16.dp))
                Text("需要相机权限", color = Color.White,
                     fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Text("扫码需要使用相机，请授予权限",
                     color = Color.White.copy(.6f), fontSize = 13.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(24.dp))
                // Requests the permission again; the launcher result updates hasCamPerm, which
                // swaps this page for the camera view.
                Button(
                    onClick = { permLauncher.launch(Manifest.permission.CAMERA) },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(Color(0xFF3CC9A4)),
                ) { Text("授予权限", color = Color.White) }
                Spacer(Modifier.height(10.dp))
                TextButton(onClick = { nav.popBackStack() }) {
                    Text("返回", color = Color.White.copy(.6f))
                }
            }
        }
    }

    // ── 识别结果弹窗 ───────────────────────────────────────────────────────
    scannedRaw?.let { raw ->
        val action = remember(raw) { classify(raw) }
        // Shown whenever scannedRaw is non-null, and remember(raw) runs classify again only when
        // the raw text changes. Dismissing by tapping outside clears the result and resumes
        // scanning.
        AlertDialog(
            onDismissRequest = { scannedRaw = null; isScanning = true },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(action.emoji, fontSize = 20.sp)
                    Spacer(Modifier.width(8.dp))
                    Text("识别结果", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            },
            text = {
                Column(horizontalAlignment = Alignment.Start) {
                    Text(action.label,
                         color = MaterialTheme.colorScheme.onSurfaceVariant.copy(.7f), fontSize = 12.sp)
                    Spacer(Modifier.height(8.dp))
                    Surface(shape = RoundedCornerShape(10.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant.copy(.5f)) {
                        // The raw text is shown exactly as scanned, capped at five lines so long
                        // payloads do not stretch the dialog.
                        Text(raw, modifier = Modifier.padding(10.dp),
                             fontSize = 13.sp, lineHeight = 20.sp, maxLines = 5)
                    }
                }
            },
            confirmButton = {
                // Opens the user (searching a bare UID), confirms a desktop login, opens the link,
                // or just closes the dialog; see ScanActionHandler.
                TextButton(
                    onClick = ScanActionHandler(action, coroutineScope, nav, ctx, isResolvingState, scannedRawState, isScanningState, raw.trim()),
                    enabled = !isResolving,
                ) { with(ScanButtonLabel(action, isResolvingState)) { invoke() } }
            },
            dismissButton = {
                TextButton(onClick = ResetScanHandler(scannedRawState, isScanningState)) {
                    // Rescan closes the dialog and lets the next detected code open a new one.
                    Text("重新扫码")
                }
            },
            shape = RoundedCornerShape(20.dp),
        )
    }
}

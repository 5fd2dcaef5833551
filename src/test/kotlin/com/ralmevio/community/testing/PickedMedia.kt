package com.ralmevio.community.testing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.ralmevio.community.RalmevioApp
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

/**
 * 测试用：像系统相册那样把“选中的一张图”交回当前 Activity（回到屏幕的 PickVisualMedia 启动器回调）。
 * 图的内容登记在 ContentResolver 上，屏幕读取后上传。
 */
fun returnPickedImage(name: String): Uri {
    // single() throws unless exactly one Activity is resumed.
    val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
    val uri = Uri.parse("content://media/picked/$name")
    shadowOf(RalmevioApp.context.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3, 4)))
    val request = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    return uri
}

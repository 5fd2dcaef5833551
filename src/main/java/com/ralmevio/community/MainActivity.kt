package com.ralmevio.community

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import com.ralmevio.community.ui.RalmevioRoot

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole UI is Compose; login and refresh state live in RalmevioApp's companion.
        setContent { RalmevioRoot() }
    }

    private var onPicked: (Uri?) -> Unit = {}
    private val picker = registerForActivityResult(ActivityResultContracts.GetContent()) { onPicked(it) }
    /** 选一张图片（旧版“我的”页换头像用），结果交给 cb；取消时为 null */
    fun pickImage(cb: (Uri?) -> Unit) { onPicked = cb; picker.launch("image/*") }
}

package com.ralmevio.community

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ralmevio.community.ui.RalmevioRoot

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole UI is Compose; login and refresh state live in RalmevioApp's companion.
        setContent { RalmevioRoot() }
    }
}

/*
 * Wires the token store into ApiClient and installs crash logging when the process starts. Its
 * companion holds process-wide Compose state: a login flag, a session snapshot derived from that
 * flag, the selected square channel, per-moment like overrides, and a counter that tells moment
 * lists to reload. Composables that read these states recompose when they change.
 */
package com.ralmevio.community

import android.app.Application
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.TokenStore

class RalmevioApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set first, so that context and store are ready for everything that runs afterwards.
        instance = this
        store = TokenStore(this)
        // The lambda reads store.token on each call, so later token changes are picked up without
        // reassigning it.
        ApiClient.tokenProvider = { store.token }
        // 崩溃兜底：未捕获异常写日志文件 + 提示，方便用户发出自查
        CrashCatcher.install(this)
    }

    companion object {
        lateinit var instance: RalmevioApp
            private set
        lateinit var store: TokenStore
            private set

        val context: Context
            get() = instance.applicationContext

        /** 全局登录状态（驱动 UI 重组） */
        val loginState: MutableState<Boolean> = mutableStateOf(false)

        fun syncLoginState() {
            // A null or blank token means logged out; loginState does not watch the store, so this
            // must be called after each token change.
            loginState.value = !store.token.isNullOrBlank()
        }

        /** 会话快照：loggedIn 跟随 loginState */
        class AppSession(val loggedIn: Boolean)
        /**
         * Recomputed only when loginState.value changes.
         */
        val appSession: State<AppSession> = derivedStateOf { AppSession(loginState.value) }

        /** 广场“全部”版块的 id */
        const val ALL_CHANNEL_ID = 0
        /** 广场当前选中的版块（ALL_CHANNEL_ID 为全部） */
        val squareChannel: MutableState<Int> = mutableStateOf(ALL_CHANNEL_ID)
        fun selectSquareChannel(id: Int) { squareChannel.value = id }

        /** 各处看到的点赞状态：动态 id → 是否已赞（列表点赞后记下，供其它页面同步） */
        val momentLikes = mutableStateMapOf<Int, Boolean>()
        fun toggleMomentLike(id: Int, liked: Boolean) { momentLikes[id] = liked }

        /** 朋友圈脏标记：递增即通知相关列表刷新 */
        val momentsDirty: MutableState<Int> = mutableStateOf(0)
        /**
         * Only the change of value matters; the number itself carries no meaning.
         */
        fun markMomentsDirty() { momentsDirty.value++ }
    }
}

/*
 * Caches cloud medals in Compose snapshot state, so composables that read get or all recompose
 * after a fetch. refresh replaces the map and sets loaded only on success, and leaves the data
 * untouched on error. ensureLoaded fetches only until one refresh has succeeded.
 */
package com.ralmevio.community.ui.common

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall

/**
 * 勋章库缓存（单例 + 可订阅）：
 *  - 数据存在 Compose 状态里，composable 通过 MedalStore.get(code) / all() 读到最新一次拉取的值。
 */
object MedalStore {
    private val _map: SnapshotStateMap<String, CloudMedal> = mutableStateMapOf()
    private var _loaded: MutableState<Boolean> = mutableStateOf(false)

    /** 当前是否已经成功拉过一次云端 */
    val loaded: Boolean get() = _loaded.value

    /** 按 code 取，没有就返回 null */
    fun get(code: String): CloudMedal? = _map[code]

    /** 全部已知勋章 */
    fun all(): List<CloudMedal> = _map.values.toList()

    /** 商店在售勋章（= MedalArt.ALL） */
    val shop: List<MedalArt> get() = MedalArt.ALL

    /** 全部勋章 code（按云端顺序）与数量 */
    val catalog: List<String> get() = _map.keys.toList()
    val total: Int get() = _map.size

    /** 拉取一次；失败时保留现有数据 */
    suspend fun refresh() {
        when (val r = safeCall { Repo.api.medalList() }) {
            is ApiResult.Ok -> {
                // Clearing first drops codes the server no longer returns, and if a code appears
                // twice in the response, the later entry wins.
                _map.clear()
                r.data.forEach { _map[it.code] = it }
                _loaded.value = true
            }
            is ApiResult.Err -> {  // 拉不到就保留现有数据
            }
        }
    }

    /** 尚未成功加载过时拉取一次 */
    suspend fun ensureLoaded() {
        if (!_loaded.value) refresh()
    }
}

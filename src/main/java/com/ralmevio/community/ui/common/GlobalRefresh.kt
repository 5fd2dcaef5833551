/*
 * Keeps a refresh counter and an in-flight request count as Compose state. trigger bumps the
 * counter so observers reload, and begin/end calls must be paired to keep busy accurate.
 */
package com.ralmevio.community.ui.common

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf

/** 统一刷新总线 + 进行中请求计数 */
object GlobalRefresh {
    private val _tick = mutableIntStateOf(0)
    val tickState: State<Int> get() = _tick
    val tick: Int get() = _tick.intValue
    fun trigger() { _tick.intValue = _tick.intValue + 1 }

    private val _inflight = mutableIntStateOf(0)
    val inflightState: State<Int> get() = _inflight
    val inflight: Int get() = _inflight.intValue
    val busyState: State<Boolean> get() = derivedStateOf { _inflight.intValue > 0 }
    fun begin() { _inflight.intValue = _inflight.intValue + 1 }
    /**
     * Never drops below zero, so an extra end is ignored.
     */
    fun end()   { if (_inflight.intValue > 0) _inflight.intValue = _inflight.intValue - 1 }
    val busy: Boolean get() = _inflight.intValue > 0
}

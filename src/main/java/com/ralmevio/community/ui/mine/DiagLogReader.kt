/*
 * Gives this module a suspending call that returns CrashCatcher's log text.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import com.ralmevio.community.CrashCatcher

/**
 * Callable only from a coroutine or another suspend function.
 */
internal suspend fun readDiagLog(ctx: Context): String = CrashCatcher.readLog(ctx)

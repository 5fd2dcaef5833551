package com.ralmevio.community.ui.mine

import android.content.Context
import com.ralmevio.community.CrashCatcher

/** Exports crash logs, returning false if the export throws. */
internal fun exportLogSafely(context: Context): Boolean {
    // runCatching turns any exception from the export into false, so callers never see a throw.
    return runCatching { CrashCatcher.exportLog(context) }.isSuccess
}

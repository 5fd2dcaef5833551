package com.ralmevio.community.ui.mine

import android.content.Context
import com.ralmevio.community.CrashCatcher

/** Exports crash logs, returning false if there is no log or the export fails. */
internal fun exportLogSafely(context: Context): Boolean {
    // exportLog returns null when there is no log or the export failed; that counts as false.
    return runCatching { CrashCatcher.exportLog(context) }.getOrNull() != null
}

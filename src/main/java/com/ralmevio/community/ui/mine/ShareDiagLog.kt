/*
 * Thin wrapper that passes the caller's Context to CrashCatcher.shareLog.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import com.ralmevio.community.CrashCatcher

/** Shares the crash log. */
internal fun shareDiagLog(context: Context) {
    CrashCatcher.shareLog(context)
}

/*
 * Holds a Context and, when invoked, forwards it to DownloadCore.clearAll.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import com.ralmevio.community.data.DownloadCore

internal class ClearAllAction(
    private val ctx: Context,
) : () -> Unit {
    override fun invoke() {
        DownloadCore.clearAll(ctx)
    }
}

/*
 * Applies a chosen download directory. On success it refreshes the displayed path label and closes
 * the path dialog. Otherwise it shows a short toast and leaves both states unchanged.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import android.widget.Toast
import com.ralmevio.community.data.DownloadCore
import java.io.File

internal class SetDownloadDirAction(
    private val ctx: Context,
    private val dir: File,
    private val currentPath: androidx.compose.runtime.MutableState<String>,
    private val showPathDlg: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (DownloadCore.setDownloadDir(ctx, dir)) {
            // The label is read again from DownloadCore rather than built from dir.
            currentPath.value = DownloadCore.currentPathLabel(ctx)
            showPathDlg.value = false
        } else {
            Toast.makeText(ctx, "该路径不可写，换一个试试", Toast.LENGTH_SHORT).show()
        }
    }
}

/*
 * Adds two top-bar action buttons: one shares the resource page through shareToWeb, and the other
 * sets reportOpen to true.
 */
package com.ralmevio.community.ui.resource

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ralmevio.community.ui.common.shareToWeb

@Composable
fun RowScope.ResourceDetailTopBarActions(ctx: Context, reportOpen: MutableState<Boolean>) {
    IconButton(onClick = { shareToWeb(ctx, "社区文件资源", true) }, content = ResourceDetailIcons.share)
    // remember keeps one click lambda across recompositions, so it holds on to the first
    // reportOpen that was passed in.
    IconButton(onClick = remember { { reportOpen.value = true } }, content = ResourceDetailIcons.report)
}

/*
 * Renders one lazy-list row. It looks up the task by its index, draws it with DlRow, and adds 10
 * dp of space below it.
 */
package com.ralmevio.community.ui.mine

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralmevio.community.data.DlTask

internal class DlRowItem(
    private val items: List<DlTask>,
    private val ctx: Context,
    private val deleteTask: androidx.compose.runtime.MutableState<DlTask?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val t = items[i]
        // The remember call keeps one DeleteTaskSetter per item, so DlRow gets the same callback
        // object across recompositions. When a row is picked for deletion, the callback writes
        // that task into deleteTask.
        DlRow(t, ctx, remember { DeleteTaskSetter(deleteTask) })
        Spacer(Modifier.height(10.dp))
    }
}

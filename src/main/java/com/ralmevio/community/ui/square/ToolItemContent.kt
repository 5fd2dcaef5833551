package com.ralmevio.community.ui.square

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavController
import com.ralmevio.community.data.ToolOut

class ToolItemContent(
    private val items: List<ToolOut>,
    private val nav: NavController
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C183@8439L26:LazyDsl.kt#428nma")
        // Dirty flags: bits 0xe for the scope, 0x70 for the index
        var dirty = changed
        // Only when the caller left the scope bits unset does the composer compare the scope: 4
        // marks it changed, 2 unchanged.
        if ((changed and 0xe) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // The index is handled the same way in the 0x70 bits: 32 means changed, 16 unchanged.
        if ((changed and 0x70) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Matching 146 under the 0x2db mask while the composer is skipping reuses the previous
        // output.
        if ((dirty and 0x2db) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1091073711, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:183)")
            }
            // A new ToolClickAction is built on every pass for the item at this index.
            val item: ToolOut = items[index]
            ToolRow(
                item = item,
                onClick = ToolClickAction(nav, item),
                composer = composer,
                changed = (((dirty and 0x70) or (dirty and 0xe)) shr 6) and 0xe
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}

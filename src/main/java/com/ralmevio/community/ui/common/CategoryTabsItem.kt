/*
 * Renders one tab in a lazy category row, with its label taken from items at the given index. When
 * index equals selected, the label is tinted primary, made semibold and underlined by a short bar.
 * Tapping anywhere in the column reports the index through onSelect. The caller owns the selection
 * state and must rebuild this with the new selected value to move the highlight.
 */
package com.ralmevio.community.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CategoryTabsItem(
    private val selected: Int,
    private val onSelect: (Int) -> Unit,
    private val items: List<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // selected is fixed at construction, so a value outside the range of items highlights
        // nothing.
        val sel = index == selected
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .clickable { onSelect(index) },
            verticalArrangement   = Arrangement.Center,
            horizontalAlignment   = Alignment.CenterHorizontally
        ) {
            Text(
                text       = items[index],
                color      = if (sel) ListDS.primary else ListDS.textSub,
                fontSize   = 14.sp,
                fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal
            )
            Spacer(Modifier.height(4.dp))
            Box(
                Modifier
                    .width(if (sel) 20.dp else 0.dp)
                    .height(2.dp)
                    .clip(RoundedCornerShape(50))
                    .background(if (sel) ListDS.primary else Color.Transparent)
            )
        }
    }
}

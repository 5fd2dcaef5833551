/*
 * Shows a resource's description as a lazy-list item: a small gap, then a rounded surface-colored
 * card with a fixed heading above the description text. The ResourceOut comes in through the
 * constructor. The composable is an extension on LazyItemScope, so it can only be called inside a
 * lazy list item.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmevio.community.data.ResourceOut
import androidx.compose.material3.Text

internal class ResourceDetailDescriptionItem(
    private val res: ResourceOut
) {

    @Composable
    fun LazyItemScope.invoke() {
        // This 8 dp spacer sits outside the card, so it separates the card from the item above it.
        Spacer(Modifier.height(8.dp))

        // Clip runs before background, so the surface color is painted only inside the rounded
        // corners; padding comes last, so it insets the content inside the colored area.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surface)
                .padding(13.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "\u8be6\u7ec6\u8bf4\u660e",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )

            Spacer(Modifier.height(7.dp))

            // An empty or whitespace-only description is replaced by a fixed fallback string, so
            // the card never shows an empty body.
            Text(
                text = res.description.ifBlank { "\u4f5c\u8005\u672a\u586b\u5199\u8be6\u7ec6\u8bf4\u660e" },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.5.sp,
                lineHeight = 21.sp
            )
        }
    }
}

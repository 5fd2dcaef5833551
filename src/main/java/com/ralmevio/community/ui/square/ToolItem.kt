/*
 * Draws one tool tile for a lazy list: a fixed-width clickable column whose rounded icon box shows
 * either the tool's cover image or a tool-kind placeholder, followed by the name on a single line.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ToolOut
import com.ralmevio.community.ui.common.KindPlaceholderFill
import com.ralmevio.community.ui.common.PhKind
import androidx.compose.material3.Text

/** 工具格：方圆图标 + 名称，点击回调 onOpen。 */
@Composable
internal fun LazyItemScope.ToolItem(tool: ToolOut, onOpen: (ToolOut) -> Unit) {
    // The clip comes before clickable so the press ripple keeps the rounded corners, and the
    // padding comes after it so the padded area also takes taps.
    Column(
        modifier = Modifier
            .width(76.dp)
            .clip(RoundedCornerShape(10.dp))
            .clickable { onOpen(tool) }
            .padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The surfaceVariant background shows behind the placeholder and behind the image while it
        // loads.
        Box(
            Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // An empty or whitespace-only cover makes no image request and shows the placeholder.
            if (tool.cover.isBlank()) {
                KindPlaceholderFill(PhKind.TOOL)
            } else {
                // The cover goes through ApiClient.absUrl before loading, and Crop fills the whole
                // 56dp square. It is clipped again so the cropped edges follow the box's 16dp
                // corners.
                AsyncImage(
                    model = ApiClient.absUrl(tool.cover),
                    contentDescription = tool.name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(56.dp)
                        .clip(RoundedCornerShape(16.dp)),
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        // With maxLines = 1, a long name stays on one line within the 76dp width.
        Text(
            text = tool.name,
            fontSize = 11.sp,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
        )
    }
}

/*
 * Lazy-list item that shows a resource's screenshots as a horizontal strip of cropped 130×200 dp
 * thumbnails inside a rounded surface card, titled above the row. Tapping a thumbnail writes its
 * position and then the whole screenshot list into two states passed in by the caller, which owns
 * them and decides what to show from them.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ResourceOut
import androidx.compose.material3.Text

internal class ScreenshotsSection(private val res: ResourceOut, private val viewingIndexState: MutableIntState, private val viewingState: MutableState<List<String>?>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(8.dp))
        // Modifier order matters here: clipping before background makes the surface colour follow
        // the 10 dp corners, and padding after background keeps the 13 dp inset inside the
        // coloured area.
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surface).padding(13.dp)
        ) {
            Text(
                "演示截图",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(9.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val screenshots = res.screenshots
                // itemsIndexed pairs each entry with its position, so tapping the third thumbnail
                // yields idx 2; an empty list leaves only the title and an empty row.
                itemsIndexed(screenshots) { idx, s ->
                    AsyncImage(ApiClient.absUrl(s),
                        null,
                        Modifier
                            .width(130.dp)
                            .height(200.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .clickable {
                                // The whole list is stored rather than the single tapped path, so
                                // the index keeps its meaning against that list.
                                viewingIndexState.intValue = idx
                                viewingState.value = res.screenshots
                            },
                        contentScale = ContentScale.Crop)
                }
            }
        }
    }
}

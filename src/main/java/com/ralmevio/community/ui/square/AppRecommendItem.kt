/*
 * Draws one recommended app tile inside a lazy list: the holder keeps the app list and an open
 * callback, and invoking it with an index renders a 76 dp column with a 56 dp rounded icon above a
 * one-line name, and tapping anywhere on the tile hands that app to the callback.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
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
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.ui.common.KindPlaceholderFill
import com.ralmevio.community.ui.common.PhKind
import androidx.compose.material3.Text

/** 小程序推荐卡：图标 + 名称，点击打开 */
internal class AppRecommendItem(
    private val apps: List<AppOut>,
    private val onOpen: (AppOut) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val a = apps[index]
        // Clip comes before clickable so the press feedback stays inside the 10 dp corners, and
        // padding comes after clickable so the 4 dp vertical margins are tappable too.
        Column(
            Modifier.width(76.dp).clip(RoundedCornerShape(10.dp))
                .clickable { onOpen(a) }.padding(vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                Modifier.size(56.dp).clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                // A blank icon, even one of only spaces, shows the app placeholder; otherwise the
                // path goes through ApiClient.absUrl and is cropped to fill the same rounded 56 dp
                // square.
                if (a.icon.isBlank()) KindPlaceholderFill(PhKind.APP)
                else AsyncImage(
                    model = ApiClient.absUrl(a.icon),
                    contentDescription = a.name,
                    modifier = Modifier.size(56.dp).clip(RoundedCornerShape(16.dp)),
                    contentScale = ContentScale.Crop
                )
            }
            Spacer(Modifier.height(4.dp))
            // Long names are cut to a single line, so they never add extra lines to a tile.
            Text(a.name, color = MaterialTheme.colorScheme.onSurface, fontSize = 11.sp, maxLines = 1)
        }
    }
}

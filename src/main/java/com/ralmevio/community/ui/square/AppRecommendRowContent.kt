/*
 * Turns a list of apps into lazy-list items: each app becomes a 76dp tile with a rounded 56dp icon
 * and a one-line name, and tapping a tile passes that app to onOpen. An instance is handed over
 * wherever a LazyListScope content lambda is expected, and the list calls invoke to register the
 * items.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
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

internal class AppRecommendRowContent(
    private val apps: List<AppOut>,
    private val onOpen: (AppOut) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Adds one item per app and gets the keys from appRecommendItemKey over the same list, so
        // each item's identity follows the list this instance holds.
        scope.items(apps.size, key = appRecommendItemKey(apps)) { i ->
            val a = apps[i]
            // Clipping comes before clickable so the press ripple stays inside the 10dp corners,
            // and padding comes after it so the 4dp vertical margin is part of the touch area.
            Column(
                Modifier
                    .width(76.dp)
                    .clip(RoundedCornerShape(10.dp))
                    // 点击打开应用
                    .clickable { onOpen(a) }
                    .padding(vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    contentAlignment = Alignment.Center,
                    modifier =
                        Modifier
                            .size(56.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                ) {
                    // A blank icon string, whether empty or only whitespace, skips the image load
                    // and shows the app placeholder on the surfaceVariant box.
                    if (a.icon.isBlank()) {
                        KindPlaceholderFill(PhKind.APP)
                    } else {
                        // The icon path goes through ApiClient.absUrl before loading, and Crop
                        // fills the 56dp square by trimming overflow instead of leaving bars.
                        AsyncImage(
                            model = ApiClient.absUrl(a.icon),
                            contentDescription = a.name,
                            modifier = Modifier.size(56.dp).clip(RoundedCornerShape(16.dp)),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
                Spacer(Modifier.height(4.dp))
                // maxLines = 1 keeps every tile the same height, however long the name is.
                Text(a.name, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurface, maxLines = 1)
            }
        }
    }
}

/** 推荐应用条目的 key：按应用 id */
internal fun appRecommendItemKey(apps: List<AppOut>): (Int) -> Any = { i -> "app_${apps[i].id}" }

/*
 * Draws a full-width 40dp pill in the surface-variant colour with a search icon and a hint label.
 * A tap anywhere on it sets the shared searchOpen flag to true. It never sets the flag back to
 * false, so closing the panel depends on whoever else holds that state.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

// Collapsed search bar; tapping it opens the search panel.
private class SearchBarContent(
    private val searchOpen: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The modifier order matters here. Clipping before background keeps the fill inside the
        // rounded shape, and clickable comes before padding, so the 14dp side insets are tappable
        // too.
        Row(
            modifier = Modifier.fillMaxWidth()
                .height(40.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable { searchOpen.value = true }
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The content description gives screen readers a label, since the icon is the only
            // search cue besides the hint.
            Icon(
                Icons.Filled.Search,
                "搜索",
                Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.width(8.dp))
            // weight(1f) lets the hint take all the width left after the icon and spacer.
            Text(
                "搜索帖子 / 频道",
                Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
            )
        }
    }
}

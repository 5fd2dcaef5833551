/*
 * Draws the refresh icon for the top bar and shows whether a refresh is in progress through its
 * colour.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralmevio.community.ui.theme.BrandBlue

internal class RefreshIconContent(private val refreshing: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading refreshing.value during composition subscribes this icon to the state, so
        // flipping the flag recomposes it: true gives BrandBlue, false falls back to the theme's
        // onSurfaceVariant colour, at a fixed 20dp size.
        Icon(imageVector = Icons.Filled.Refresh, contentDescription = "刷新", modifier = Modifier.size(20.dp), tint = if (refreshing.value) BrandBlue else MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

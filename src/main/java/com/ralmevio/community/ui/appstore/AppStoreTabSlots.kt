/*
 * Keeps the text, icon and spacer pieces of an app store tab in reassignable composable lambdas. A
 * screen draws each piece by invoking the property, and assigning a new lambda changes what later
 * reads draw.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object AppStoreTabSlots {

    internal var searchHint: @Composable () -> Unit = {
        Text(
            text = "搜索应用",
            fontSize = 14.sp
        )
    }

    internal var searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null
        )
    }

    /**
     * Draws an icon, a 6 dp gap, then the label, laid out side by side by the enclosing RowScope.
     * The icon has no content description because the label text already names the action.
     */
    internal var uploadButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = null
        )
        Spacer(
            Modifier.width(6.dp)
        )
        Text(
            text = "上传应用"
        )
    }

    internal var myUploadsContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "我的上传"
        )
    }

    /**
     * Adds 90 dp of trailing space as a lazy list item. Its LazyItemScope receiver means it can
     * only be called from within a lazy item block.
     */
    internal var listTailSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            Modifier.height(90.dp)
        )
    }

    internal var viewButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "查看",
            fontSize = 12.sp
        )
    }
}

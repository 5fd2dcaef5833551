/*
 * Keeps pieces of an app detail screen as reassignable composable lambdas in one object. A screen
 * draws each piece by invoking the property, and assigning a new lambda replaces it for later
 * reads.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmevio.community.ui.common.EmptyBox

internal object AppDetailScreenSlots {

    /**
     * Tinted white whatever the theme, so the background behind it must contrast. The content
     * description gives screen readers a label.
     */
    internal var backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "返回",
            tint = Color.White
        )
    }

    internal var reviewHint: @Composable () -> Unit = {
        Text(
            text = "说说你的使用体验",
            fontSize = 13.sp
        )
    }

    /**
     * The RowScope receiver means this can only be invoked inside a Row-like scope, such as a
     * Material3 Button's content block.
     */
    internal var publishButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "发布"
        )
    }

    internal var noReviewsItem: @Composable LazyItemScope.() -> Unit = {
        EmptyBox(
            "还没有评价"
        )
    }

    internal var listBottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            Modifier.height(30.dp)
        )
    }
}
